/*
 * Publishes or drafts the finished recording stored at Videos/FinalVideo.mp4 under the app's files
 * directory. Saving a draft copies that file into DraftsVideo under a random numeric name.
 * Publishing is a chain of asynchronous callbacks: optional two-pass compression, FFmpeg audio
 * extraction and upload, thumbnail extraction and upload, video upload, then a Firestore document
 * in PublicVideos and one under the user's UserVideos, each later given the other's id. Each step
 * starts the next only from its own success callback, and the download URLs gathered on the way
 * sit in fields that addDocuments reads at the end. The isVideoUploading flag, set on the upload
 * click and cleared by uploadFailed, decides whether Back may leave the screen.
 */
package com.norrarel.india.VideoCreation;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.norrarel.india.MainActivity;
import com.norrarel.india.R;
import com.aliyun.svideo.base.widget.ProgressDialog;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Keeps all state for one upload in instance fields, and swaps two panes in place (describeLayout
 * and uploadLayout) instead of opening another screen while the upload runs.
 */
public class VideoUpload extends AppCompatActivity {
    TextInputEditText aboutVideo;
    ProgressBar progressBar;
    Toolbar toolbar;
    Button uploadBtn;
    ProgressDialog progressDialog;
    /**
     * Status labels for the upload pane: uploadCount names which of the three uploads (audio,
     * thumbnail, video) is running, and uploadProgressText shows its percent.
     */
    TextView uploadCount, uploadProgressText;
    /**
     * Both stay null until their upload's download URL arrives; addDocuments writes them into both
     * Firestore documents, and videoUrl is also the value the id-linking queries match on.
     */
    String videoUrl = null, thumbNailUrl = null;
    /**
     * Read only by onBackPressed; true from the upload click until uploadFailed runs.
     */
    boolean isVideoUploading = false;

    Button saveToDrafts;
    private InterstitialAd mInterstitialAd;
    /**
     * At most one of these panes is meant to be visible: extractAudioAndUpload shows uploadLayout,
     * and uploadFailed shows describeLayout again.
     */
    RelativeLayout describeLayout, uploadLayout;


    /**
     * Builds the spinner dialog, status bar colour, ad and view references, and wires the two
     * buttons; no file or network work begins until a button is clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        //Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // The drawable is taken from a throwaway ProgressBar and mutated so the red filter applies
        // to this copy only, not to the drawable state other progress bars share.
        Drawable drawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_IN);
        progressDialog.setIndeterminateDrawable(drawable);
        progressDialog.setMessage("Please Wait");
        progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not cancelable, so the spinner stays up through compression until extractAudioAndUpload
        // or uploadFailed dismisses it.
        progressDialog.setCancelable(false);
        Window window = this.getWindow();

        //Status Bar Color
        StatusBarUtil.setColor(VideoUpload.this, getResources().getColor(R.color.red));

        // Window.setStatusBarColor exists only from Lollipop (API 21), so older devices skip this
        // call and keep the colour set by StatusBarUtil above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.red));
        }

        //Loading Ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Loaded here so the interstitial may be ready by the time a draft is saved or the last id
        // link is written; if it isn't loaded then, those places only log.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        toolbar = findViewById(R.id.toolbarDescribeVideo);
        aboutVideo = findViewById(R.id.describeAboutVideoTextField);
        progressBar = findViewById(R.id.progressBarVideoUpload);
        uploadBtn = findViewById(R.id.uploadVideoBtn);
        uploadCount = findViewById(R.id.uploadCount);
        uploadProgressText = findViewById(R.id.uploadProgressText);

        saveToDrafts = findViewById(R.id.saveToDraftsBtn);
        describeLayout = findViewById(R.id.describeLayout);
        uploadLayout = findViewById(R.id.uploadLayout);

        //Upload
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any work starts so onBackPressed blocks leaving mid-upload; a failed
                // step resets it in uploadFailed.
                isVideoUploading = true;
                toolbar.setTitle("Uploading Video");

                progressDialog.show();

                // The size check always reads the uncompressed recording, whichever path follows.
                File file = new File(getFilesDir() + "/Videos/" + "FinalVideo" + ".mp4");
                // File.length returns 0 when the file doesn't exist, so a missing recording takes
                // the direct branch below.
                long length = file.length();
                //Compress large videos before uploading
                if (length > 5300000L) {
                    // Only files above 5,300,000 bytes go through the two compressors; for example
                    // an 8,000,000-byte recording is compressed first, while a 4,000,000-byte one
                    // is uploaded as recorded.
                    compressVideo();
                } else {
                    extractAudioAndUpload(getFilesDir() + "/Videos/" + "FinalVideo" + ".mp4");
                }
            }
        });

        //Save To Drafts
        saveToDrafts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideoToDrafts();
            }
        });

    }

    //Save Video To Drafts Func
    private void saveVideoToDrafts() {
        // nextInt(5000000) gives a draft name from 0 to 4,999,999, so several saves can coexist;
        // an id equal to an existing draft skips the creation block and the copy below writes over
        // that draft.
        Random random = new Random();
        int uniqueId = random.nextInt(5000000);

        File draftFile = new File(getFilesDir(), "/DraftsVideo/" + uniqueId + ".mp4");
        if (!draftFile.exists()) {

            try {
                // The DraftsVideo directory is made first because createNewFile does not create
                // missing parent directories.
                draftFile = new File(getFilesDir(), "/DraftsVideo/");
                if (!draftFile.exists()) draftFile.mkdirs();
                draftFile = new File(getFilesDir(), "/DraftsVideo/" + uniqueId + ".mp4");
                draftFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }
        // Try-with-resources closes both streams even when the copy throws; FileOutputStream
        // truncates the target before writing.
        try (InputStream in = new FileInputStream(getFilesDir() + "/Videos" + "/FinalVideo.mp4");
             OutputStream out = new FileOutputStream(getFilesDir() + "/DraftsVideo/" + uniqueId + ".mp4")) {

            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read reports end of stream (-1).
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The toast, ad and navigation run only after the whole copy succeeds; an IOException
            // is printed and the user stays on this screen.
            Toast.makeText(VideoUpload.this, "Video Saved To Drafts", Toast.LENGTH_LONG).show();

            //Showing Ads
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

            // Opens MainActivity with "selected" set to "home"; unlike the publish path, this
            // screen is not finished here.
            Intent intent=new Intent(VideoUpload.this,MainActivity.class);
            intent.putExtra("selected","home");
            startActivity(intent);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //compress video
    private void compressVideo() {

        // video.mp4 receives the FFmpeg pass and compress.mp4 receives the second compressor's
        // output, which is the file uploaded.
        File compress = new File(getFilesDir(), "/CompressVideo/" + "video" + ".mp4");
        File compress2 = new File(getFilesDir(), "/CompressVideo/" + "compress" + ".mp4");
        // Removing the previous run's output makes the block below recreate the directory and an
        // empty target for FFmpeg.
        if (compress.exists()) compress.delete();
        if (!compress.exists()) {

            try {
                compress = new File(getFilesDir(), "/CompressVideo");
                compress.mkdirs();
                compress = new File(getFilesDir(), "/CompressVideo/" + "video" + ".mp4");
                compress.createNewFile();

                // Created after mkdirs above so its CompressVideo parent already exists.
                compress2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }
        String inputVideo = getFilesDir() + "/Videos" + "/FinalVideo.mp4";
        final File finalCompress = compress;
        // The first pass scales to 576x1024, caps video at 3500k and audio at 48000 bps stereo at
        // 22050 Hz, drops to 20 fps and encodes H.264 ultrafast in yuv420p; -y lets FFmpeg
        // overwrite the empty file just created.
        FFmpeg.executeAsync(" -y -i " + inputVideo + " -s " + "576x1024" + " -b:v 3500k -b:a 48000 -ac 2 -ar 22050 -r 20 -c:v libx264 -preset ultrafast -tune fastdecode -tune zerolatency -strict -2 -pix_fmt yuv420p " + compress.getAbsolutePath(), new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Only a successful FFmpeg run hands off to the second compressor; on any other
                // return code the upload stops and uploadFailed restores the screen.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    //Compress Video Again
                    VideoCompressor.INSTANCE
                            .start(
                                    finalCompress.getAbsolutePath(),
                                    compress2.getAbsolutePath(),
                                    new CompressionListener() {
                                        @Override
                                        public void onStart() {
                                            // Compression start

                                        }

                                        // compress.mp4 here is the same file as compress2, so the
                                        // compressed copy is what gets uploaded.
                                        @Override
                                        public void onSuccess() {
                                            // On Compression success
                                            extractAudioAndUpload(getFilesDir() + "/CompressVideo" + "/compress.mp4");
                                        }

                                        @Override
                                        public void onFailure(String failureMessage) {
                                            // On Failure
                                            uploadFailed();
                                        }

                                        // Compression progress is only printed; the user sees the
                                        // spinner until extractAudioAndUpload dismisses it.
                                        @Override
                                        public void onProgress(float v) {
                                            // Update UI with progress value
                                            System.out.println((int) v);
                                        }

                                        @Override
                                        public void onCancelled() {
                                        }
                                    },
                                    VideoQuality.HIGH,
                                    false,
                                    // isMinBitRateEnabled
                                    true
                                    // keepOriginalResolution
                            );

                } else {
                    uploadFailed();
                }
            }
        });

    }

    /**
     * These fields are set once when the activity is constructed, not per upload, so every file
     * and document in one upload shares the same date and time strings. The "HH" pattern is a
     * 24-hour clock, so 09:15:00 in the morning and 21:15:00 in the evening keep apart.
     */
    String audioUrl = null;
    /**
     * The date uses two-digit day and month and a four-digit year joined by colons; together with
     * the time it names the Storage folder UserVideos/<email>/<date>/<time>/Video. A retry after
     * uploadFailed in the same activity reuses that folder, so its uploads replace the earlier
     * files at the same paths.
     */
    Date date = new Date();
    DateFormat dateFormat = new SimpleDateFormat("dd:MM:yyyy");
    String todayDate = dateFormat.format(date);
    DateFormat time = new SimpleDateFormat("HH:mm:ss");
    String currentTime = time.format(date);

    //Audio Extraction Func
    private void extractAudioAndUpload(String videoPath) {
        // Runs either straight from the upload click or from the compressor's success callback,
        // and in both cases moves from the spinner to the upload pane.
        describeLayout.setVisibility(View.INVISIBLE);
        uploadLayout.setVisibility(View.VISIBLE);
        progressDialog.dismiss();

        // One fixed audio path, so each run overwrites the previous extraction.
        String outPutAudioPath = getFilesDir() + "/ExtractedAudio/Audio.mp3";

        File audioFile = new File(getFilesDir(), "/ExtractedAudio/" + "Audio" + ".mp3");
        if (audioFile.exists()) audioFile.delete();
        if (!audioFile.exists()) {

            try {
                new File(getFilesDir(), "/ExtractedAudio").mkdirs();
                audioFile = new File(getFilesDir(), "/ExtractedAudio/" + "Audio" + ".mp3");
                audioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }
        // A failed extraction stops the upload, so the empty file created above is never uploaded.
        FFmpeg.executeAsync(" -y -i " + videoPath + " -vn -c:a libmp3lame -b:a 320k " + outPutAudioPath, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode != RETURN_CODE_SUCCESS) {
                    uploadFailed();
                    return;
                }

                //Firebase Storage
                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                StorageReference storageReference = FirebaseStorage.getInstance().getReference();

                File audioFile = new File(outPutAudioPath);

                // requireNonNull throws if the signed-in user has no email, since the email is a
                // path segment; the audio goes to audio.mp3 in this upload's folder.
                final StorageReference audioRef = storageReference.child("UserVideos").child(Objects.requireNonNull(firebaseUser.getEmail())).child(todayDate).child(currentTime).child("Video").child("audio.mp3");
                UploadTask uploadTask = audioRef.putFile(Uri.fromFile(audioFile));

                //Loading Progressbar
                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                        try {
                            // Both operands are longs, so the division truncates to a whole
                            // percent before widening to double: 123,456 of 1,000,000 bytes gives
                            // 12.0, shown as "12.0 %". A total of 0 throws ArithmeticException,
                            // which the catch absorbs so the bar is left unchanged.
                            double progress = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                            progressBar.setProgress((int) progress);
                            uploadProgressText.setText(progress + " %");
                            uploadCount.setText("Upload 1 Processing");
                        } catch (ArithmeticException ae) {
                            System.out.println("Exception a");
                        }
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        // A failed audio upload stops the upload; only a successful URL lookup
                        // continues the chain to the thumbnail step.
                        if (!task.isSuccessful()) {
                            uploadFailed();
                            return;
                        }
                        // The download URL is read from a reference rebuilt to the same path as
                        // audioRef, and only after the upload has completed successfully.
                        storageReference.child("UserVideos").child(firebaseUser.getEmail()).child(todayDate).child(currentTime).child("Video").child("audio.mp3").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri uri) {
                                // Stored for addDocuments, which runs two steps later.
                                audioUrl = uri.toString();

                                //Calling Thumbnail Extractor Function
                                progressBar.setProgress(0);
                                uploadProgressText.setText("");
                                // videoPath is passed along untouched because uploadVideo needs it
                                // after the thumbnail step.
                                extractThumbnail(videoPath);
                            }
                        });
                    }
                });
            }
        });
    }

    //Thumbnail extract func
    private void extractThumbnail(String videoPath) {

        // The thumbnail shares the ExtractedAudio directory with the audio and, like it, is
        // overwritten on every run.
        String outPutThumbnailPath = getFilesDir() + "/ExtractedAudio/Thumbnail.png";

        File thumbnail = new File(getFilesDir(), "/ExtractedAudio/" + "Thumbnail" + ".png");
        if (thumbnail.exists()) thumbnail.delete();
        if (!thumbnail.exists()) {

            try {
                new File(getFilesDir(), "/ExtractedAudio").mkdirs();
                thumbnail = new File(getFilesDir(), "/ExtractedAudio/" + "Thumbnail" + ".png");
                thumbnail.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("Making dir");
        }
        String videoFilePath = getFilesDir() + "/Videos" + "/FinalVideo.mp4";
        // -ss before -i seeks one second into the uncompressed recording, and -vframes 1 writes
        // that single frame as a PNG.
        FFmpeg.executeAsync(" -ss 00:00:01 -y -i " + videoFilePath + " -vframes 1 " + outPutThumbnailPath, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {

                //Firebase Storage
                final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                StorageReference storageReference = FirebaseStorage.getInstance().getReference();

                File thumbnailFile = new File(outPutThumbnailPath);

                // Thumbnail.png sits beside audio.mp3 in the same date and time folder, so both
                // belong to one upload.
                final StorageReference thumbnailRef = storageReference.child("UserVideos").child(firebaseUser.getEmail()).child(todayDate).child(currentTime).child("Video").child("Thumbnail.png");
                UploadTask uploadTask = thumbnailRef.putFile(Uri.fromFile(thumbnailFile));
                //Loading Progressbar
                uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
                        try {
                            // Same truncating percent as the audio step; the label now reads as
                            // the second of three uploads.
                            double progress = (100 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                            progressBar.setProgress((int) progress);
                            uploadProgressText.setText(progress + " %");
                            uploadCount.setText("Upload 2 Processing");
                        } catch (ArithmeticException ae) {
                            System.out.println("Exception a");
                        }
                    }
                }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        // A failed thumbnail upload ends the chain here, and the video itself is
                        // never uploaded.
                        if (!task.isSuccessful()) {
                            uploadFailed();
                            return;
                        }
                        storageReference.child("UserVideos").child(firebaseUser.getEmail()).child(todayDate).child(currentTime).child("Video").child("Thumbnail.png").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri uri) {
                                // Kept for both Firestore documents written later.
                                thumbNailUrl = uri.toString();

                                //Calling Video Upload Function
                                progressBar.setProgress(0);
                                uploadProgressText.setText("");
                                // videoPath is the compressed file when compression ran, otherwise
                                // the original recording.
                                uploadVideo(videoPath);
                            }
                        });

                    }
                });
            }
        });

    }

    //Video Upload Func
    private void uploadVideo(String videoPath) {
        //Firebase Storage
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();

        // Uploads the same file the audio was extracted from, which is compress.mp4 for large
        // recordings.
        File videoFile = new File(videoPath);

        final StorageReference videoRef = storageReference.child("UserVideos").child(firebaseUser.getEmail()).child(todayDate).child(currentTime).child("Video").child("video.mp4");
        UploadTask uploadTask = videoRef.putFile(Uri.fromFile(videoFile));
        // Set once before the upload, unlike the audio and thumbnail steps, which set their label
        // on each progress event.
        uploadCount.setText("Upload 3 Processing");
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshots) {
                try {
                    // Same whole-percent arithmetic; an empty total is caught instead of crashing.
                    double progress = (100 * snapshots.getBytesTransferred()) / snapshots.getTotalByteCount();
                    progressBar.setProgress((int) progress);
                    uploadProgressText.setText(progress + " %");
                } catch (ArithmeticException ae) {
                    System.out.println("Exception a");
                }
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The video URL is fetched only after putFile reports success, from the same path
                // as videoRef.
                storageReference.child("UserVideos").child(firebaseUser.getEmail()).child(todayDate).child(currentTime).child("Video").child("video.mp4").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(final Uri uri) {
                        // videoUrl must be set before addDocuments, because both documents store
                        // it and every later id-linking query filters on it.
                        videoUrl = uri.toString();

                        //Call Add Document Func
                        addDocuments();

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                uploadFailed();
            }
        });
    }

    //Upload Failed: Back To The Describe Screen
    private void uploadFailed() {
        // Clearing the flag lets Back leave again; the dialog is dismissed in case the failure
        // came during compression while the spinner was still up.
        isVideoUploading = false;
        progressDialog.dismiss();
        toolbar.setTitle("Describe Video");
        uploadLayout.setVisibility(View.INVISIBLE);
        // The URL fields are left as they are; a new attempt overwrites each one as its step
        // succeeds.
        describeLayout.setVisibility(View.VISIBLE);
        Toast.makeText(VideoUpload.this, "Video Upload Failed", Toast.LENGTH_SHORT).show();
    }

    //Add Documents To Public Videos And User Videos
    private void addDocuments() {

        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The description is read only now, at the end of the chain, and goes into both documents
        // unchanged.
        String userAboutVideo = aboutVideo.getText().toString();


        // The public document goes in first through add, which lets Firestore choose the id; the
        // counters start at 0 and the URLs come from the earlier steps.
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        //Map file to store information
        Map<String, Object> uniqueVideo = new HashMap<>();
        uniqueVideo.put("date", todayDate);
        uniqueVideo.put("time", currentTime);
        uniqueVideo.put("audioUrl", audioUrl);
        uniqueVideo.put("VideoUrl", videoUrl);
        uniqueVideo.put("Desc", userAboutVideo);
        uniqueVideo.put("Thumbnail", thumbNailUrl);
        uniqueVideo.put("Like", 0);
        uniqueVideo.put("UserEmail", firebaseUser.getEmail());
        uniqueVideo.put("Share", 0);
        uniqueVideo.put("Comments", 0);
        //Creating Doc in PublicVideos Collection
        firestore.collection("PublicVideos").add(uniqueVideo).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {

                Map<String, Object> publicDocIdMap = new HashMap<>();
                // The generated id is copied into the document as publicDocId, and the merge keeps
                // the fields written by add.
                publicDocIdMap.put("publicDocId", documentReference.getId());
                // This write isn't awaited: addUserVideosData is called straight after it is
                // issued.
                firestore.collection("PublicVideos").document(documentReference.getId()).set(publicDocIdMap, SetOptions.merge());

                //Calling Add Video To User Folder
                addUserVideosData();
            }
        });

    }

    //Add UserVideos Func
    private void addUserVideosData() {
        //Adding Video Data To User Folder Videos Collection
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        //Map file to store information
        String userAboutVideo = aboutVideo.getText().toString();
        // Holds the same fields as the public document, so the two can be matched by VideoUrl.
        Map<String, Object> uniqueVideo = new HashMap<>();
        uniqueVideo.put("date", todayDate);
        uniqueVideo.put("time", currentTime);
        uniqueVideo.put("audioUrl", audioUrl);
        uniqueVideo.put("VideoUrl", videoUrl);
        uniqueVideo.put("Thumbnail", thumbNailUrl);
        uniqueVideo.put("Like", 0);
        uniqueVideo.put("Share", 0);
        uniqueVideo.put("Desc", userAboutVideo);
        uniqueVideo.put("Comments", 0);
        uniqueVideo.put("UserEmail", firebaseUser.getEmail());
        //Creating Doc in UserVideos Collection
        firestore.collection("UserVideos").document(firebaseUser.getEmail()).collection("Videos").add(uniqueVideo).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {

                Map<String, Object> userDocIdMap = new HashMap<>();
                // Mirrors the public side: the user document records its own id as userDocId with
                // a merge write that isn't awaited before the next step.
                userDocIdMap.put("userDocId", documentReference.getId());
                firestore.collection("UserVideos").document(firebaseUser.getEmail()).collection("Videos").document(documentReference.getId()).set(userDocIdMap, SetOptions.merge());

                //Updating Document Id
                updateDocIDsInBoth();
            }
        });

    }

    //Update Document id in both Public And User Folder
    private void updateDocIDsInBoth() {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Links the public id into the user document: each public document matching videoUrl
        // triggers one user query, and each successful merge on a matching user document calls
        // addUserDocId. With one match on each side it runs once; two public matches and one user
        // match call it twice.
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        //Adding Document id in public Videos
        firestore.collection("PublicVideos").whereEqualTo("VideoUrl", videoUrl).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> publicTask) {
                if (publicTask.isSuccessful()) {
                    for (QueryDocumentSnapshot publicDocument : publicTask.getResult()) {
                        // Reads the publicDocId field that addDocuments wrote into this document.
                        String publicDocId = publicDocument.get("publicDocId").toString();

                        // Declared final so the nested callback below can merge it into each
                        // matching user document.
                        final Map<String, String> docIdMap = new HashMap<>();
                        docIdMap.put("publicDocId", publicDocId);
                        //Adding Public Doc Id To User Videos Folder Videos Collection
                        firestore.collection("UserVideos").document(firebaseUser.getEmail()).collection("Videos").whereEqualTo("VideoUrl", videoUrl).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> userTask) {
                                if (userTask.isSuccessful()) {

                                    for (QueryDocumentSnapshot userDocument : userTask.getResult()) {
                                        // userDocId comes from the merge in addUserVideosData and
                                        // picks the exact user document to update.
                                        String userDocId = userDocument.get("userDocId").toString();

                                        //Adding public doc id to user document file
                                        firestore.collection("UserVideos").document(firebaseUser.getEmail()).collection("Videos")
                                                .document(userDocId)
                                                .set(docIdMap, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                //Calling Add User Doc Id In Public Videos
                                                addUserDocId();
                                            }
                                        });
                                    }

                                }
                            }
                        });

                    }
                }
            }
        });

    }

    //Add User Doc Id In Public Videos
    private void addUserDocId() {
        // Does the reverse of updateDocIDsInBoth: each matching user document's userDocId is
        // merged into each matching public document, and every successful merge then ends the
        // flow.
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        //For User Doc Id
        firestore.collection("UserVideos").document(firebaseUser.getEmail()).collection("Videos").whereEqualTo("VideoUrl", videoUrl).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> userTask) {
                if (userTask.isSuccessful()) {
                    for (QueryDocumentSnapshot userDocument : userTask.getResult()) {

                        // Read from the field stored by addUserVideosData, then wrapped in a map
                        // for a merge that leaves the public document's other fields as they are.
                        String userDocId = userDocument.get("userDocId").toString();
                        final Map<String, String> docIdMap = new HashMap<>();
                        docIdMap.put("userDocId", userDocId);
                        //Get Public Video And Set this doc id to it

                        //For Public Videos
                        firestore.collection("PublicVideos").whereEqualTo("VideoUrl", videoUrl).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> publicTask) {
                                if (publicTask.isSuccessful()) {
                                    for (QueryDocumentSnapshot publicDocument : publicTask.getResult()) {
                                        // The public id read back from the document picks which
                                        // PublicVideos entry receives userDocId.
                                        String publicDocId = publicDocument.get("publicDocId").toString();

                                        //Adding user doc id to public doc id file
                                        firestore.collection("PublicVideos")
                                                .document(publicDocId)
                                                .set(docIdMap, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                // The ad is shown only if it finished loading since
                                                // onCreate; otherwise the flow goes on without it.
                                                if (mInterstitialAd.isLoaded()) {
                                                    mInterstitialAd.show();
                                                } else {
                                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                                }

                                                // Ends the flow on the home tab once the last link
                                                // write succeeds, and closes this screen; no later
                                                // step runs if any query or write before it fails.
                                                Intent intent=new Intent(VideoUpload.this,MainActivity.class);
                                                intent.putExtra("selected","home");
                                                startActivity(intent);
                                                finish();
                                            }
                                        });

                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        // While an upload runs, Back only shows a toast and the activity stays open; after
        // uploadFailed resets the flag it behaves normally.
        if (isVideoUploading) {
            Toast.makeText(getApplicationContext(), "Video Upload In Process Please Wait ", Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

}
