// Stand-in for the Firebase Storage SDK: the task of StorageReference.putFile.
package com.google.firebase.storage;

public class UploadTask extends StorageTask {
    UploadTask() {
    }
}
