// Stand-in for the Firebase Storage SDK: the task of StorageReference.getFile.
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask {
    FileDownloadTask() {
    }
}
