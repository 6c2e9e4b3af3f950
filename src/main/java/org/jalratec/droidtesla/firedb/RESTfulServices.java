/*
 * Turns asynchronous Firebase Auth, Firestore and Storage calls into blocking calls that each
 * return a RESTfulResponse. Every method starts its task or tasks, registers listeners that record
 * an outcome and count down a CountDownLatch, then waits on that latch. The outcome is passed back
 * through a Holder, an AtomicBoolean or the response object itself. The listeners are registered
 * without an executor, so Play Services delivers them on the main thread, and these methods must
 * therefore run on a background thread. Every exception, including a missing signed-in user, is
 * caught and reported as MESSAGE_FAILD with an ErrorInfo.
 */
package org.jalratec.droidtesla.firedb;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jalratec.droidtesla.ActivityUpload;
import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.firedb.model.Category;
import org.jalratec.droidtesla.firedb.model.Comment;
import org.jalratec.droidtesla.firedb.model.Project;
import org.jalratec.droidtesla.util.Holder;
import org.jalratec.droidtesla.util.Util;
import org.jalratec.droidtesla.util.UtilBitmap;

public class RESTfulServices {
    public static final String MESSAGE_FAILD = "FAILD";
    public static final String MESSAGE_OK = "OK";
    public static final String ERROR = "error";

    /**
     * Finds the signed-in user's project whose id field equals title. With several matches, the
     * last document seen is kept, with its Firestore id copied into document_id. When the query
     * finds nothing or fails, onComplete still runs and stores a new empty Project, which is
     * returned with MESSAGE_OK.
     */
    public static RESTfulResponse uploadedProjectInfo(String title) {
        final RESTfulResponse response = new RESTfulResponse();
        try {
            String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final Holder<Project> holder = new Holder<>();
            final CountDownLatch cdLatch = new CountDownLatch(1);

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            CollectionReference projectsRef = db.collection("Projects");

            projectsRef.whereEqualTo("user_key", user_id).whereEqualTo("id", title).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot doc : task.getResult()) {
                                    holder.setValue(doc.toObject(Project.class));
                                    holder.getValue().document_id = doc.getId();
                                }
                            }
                            if (holder.isEmpty())
                                holder.setValue(new Project());
                            cdLatch.countDown();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                public void onFailure(@NonNull Exception e) {
                    cdLatch.countDown();
                }
            });
            // Waits at most one minute. If time runs out before the listener runs, the holder is
            // still empty and the response is MESSAGE_FAILD.
            cdLatch.await(1, TimeUnit.MINUTES);

            if (!holder.isEmpty()) {
                response.status = RESTfulServices.MESSAGE_OK;
                response.data = holder.getValue();
            } else {
                response.status = MESSAGE_FAILD;
                response.data = "Something went wrong!";
            }
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        }
        return response;
    }


    /**
     * The params are read by index: [0] local file path, [1] project id and storage object name,
     * [2] title, [3] description, [4] existing document id or empty, [5] category, [6] "true" for
     * public. There are three steps that run strictly one after another: the project file, its PNG
     * preview, then the Firestore document. Only failure fills the response, so on success status
     * and data both stay null.
     */
    public static RESTfulResponse uploadData(final ActivityUpload.ProgressMessage progressMessage, String... params) {
        final RESTfulResponse response = new RESTfulResponse();
        FileInputStream stream = null;
        try {

            FirebaseStorage storage = FirebaseStorage.getInstance();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

            progressMessage.setMessage(TApp.getTApp().getString(R.string.uploading_project_to_server));

            final String projectFilePath = params[0];
            stream = new FileInputStream(projectFilePath);

            // One flag is shared by all three steps. It starts true, and any failing listener
            // clears it, so a failure in an early step is still reported after the later steps
            // have run.
            final AtomicBoolean isUploded = new AtomicBoolean(true);
            final CountDownLatch cdLatchFile = new CountDownLatch(1);
            storage.getReference().child(user_id).child(params[1]).putStream(stream)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cdLatchFile.countDown();
                            isUploded.set(false);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            cdLatchFile.countDown();
                        }
                    });
            // Waits without a time limit until the file upload succeeds or fails.
            cdLatchFile.await();

            final CountDownLatch cdLatchImg = new CountDownLatch(1);
            // The preview is stored beside the project file under the same user folder as the id
            // plus ".png", so project "amp" gets "amp.png".
            storage.getReference().child(user_id).child(params[1] + ".png").putStream(UtilBitmap.projectToStream())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cdLatchImg.countDown();
                            isUploded.set(false);
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    cdLatchImg.countDown();
                }
            });
            cdLatchImg.await();

            final CountDownLatch cdLatchProject = new CountDownLatch(1);

            String document_id = params[4];
            // An empty document id means a new project. A document is added with the current time
            // and a zero in each of the three numeric fields after the date.
            if (TextUtils.isEmpty(document_id)) {
                String category = params[5];
                String id = params[1];
                String title = params[2];
                String description = params[3];
                // Any value other than "true" in any letter case gives false, for example "yes".
                boolean isPublic = "true".equalsIgnoreCase(params[6]);
                long date = System.currentTimeMillis();
                String tesla_version = Util.instance().VERSION;

                Project project = new Project(category, user_id, id, title, description, isPublic, date, 0, 0, 0.0, tesla_version);

                db.collection("Projects").add(project)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                if (!task.isSuccessful())
                                    isUploded.set(false);
                                Log.d("", "DocumentSnapshot " + "Projects" + " successfully written!");
                                cdLatchProject.countDown();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            public void onFailure(@NonNull Exception e) {
                                Log.w("", "Error writing document", e);
                                cdLatchProject.countDown();
                                isUploded.set(false);
                            }
                        });
            } else {
                final DocumentReference projectRef = db.collection("Projects").document(document_id);

                // For an existing project, the six listed fields are overwritten in a single
                // transaction, and every other field of the document keeps its value.
                db.runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        transaction.update(projectRef, "tesla_version", Util.instance().VERSION);
                        transaction.update(projectRef, "title", params[2]);
                        transaction.update(projectRef, "description", params[3]);
                        transaction.update(projectRef, "circuit_type", params[5]);
                        transaction.update(projectRef, "is_public", "true".equalsIgnoreCase(params[6]));
                        transaction.update(projectRef, "date", System.currentTimeMillis());
                        return null;
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful())
                            isUploded.set(false);
                        cdLatchProject.countDown();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    public void onFailure(@NonNull Exception e) {
                        cdLatchProject.countDown();
                        isUploded.set(false);
                    }
                });
            }
            // Waits for whichever branch ran above, the add or the transaction.
            cdLatchProject.await();
            // A failure in any of the three steps becomes an exception here, so it is reported
            // through the catch block.
            if (!isUploded.get()) {
                throw new RuntimeException("Something went wrong!");
            }
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        } finally {
            // Runs on every path, so the file stream opened above is closed even after a failed
            // upload.
            com.squareup.okhttp.internal.Util.closeQuietly(stream);
        }
        return response;
    }

    /**
     * Returns an empty response without querying anything; the arguments are ignored.
     */
    public static RESTfulResponse getComments(String page, String pageSize, String filter) {
        return new RESTfulResponse();
    }



    /**
     * Reads the signed-in user's comment from the Comments subcollection of the project with key
     * projectKey. With several matches the last one is kept, and an empty Comment is returned with
     * MESSAGE_OK when none match or the query fails. The wait has no time limit.
     */
    public static RESTfulResponse getComment(String projectKey) {
        final RESTfulResponse response = new RESTfulResponse();
        final CountDownLatch cdLatch;
        try {
            String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final Holder<Comment> holder = new Holder<>();
            cdLatch = new CountDownLatch(1);

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection("Projects").document(projectKey).collection("Comments")
                    .whereEqualTo("user_key", user_id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (DocumentSnapshot doc : task.getResult()) {
                                    holder.setValue(doc.toObject(Comment.class));
                                    holder.getValue().document_id = doc.getId();
                                }
                            }
                            if(holder.isEmpty())
                                holder.setValue(new Comment());
                            cdLatch.countDown();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        public void onFailure(@NonNull Exception e) {
                            cdLatch.countDown();
                        }
                    });
            cdLatch.await();

            if (!holder.isEmpty()) {
                response.status = RESTfulServices.MESSAGE_OK;
                response.data = holder.getValue();
            } else {
                response.status = MESSAGE_FAILD;
                response.data = "Something went wrong!";
            }
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        }
        return response;
    }

    /**
     * Downloads the project's stored file into the app's files directory, into "Subcircuits" for
     * SUBCIRCUITS projects and "Download" for the others. On success data holds the path relative
     * to the files directory. The same call also raises the project's download counter.
     */
    public static RESTfulResponse getProject(final Project project) {
        final RESTfulResponse response = new RESTfulResponse();
        try {
            File downloadDirectory = TApp.getTApp().getFilesDir();

            String downloadFile = "Download";
            if (Category.SUBCIRCUITS.name().equals(project.circuit_type)) {
                downloadFile = "Subcircuits";
            }
            File saveDirectory = new File(downloadDirectory.getAbsoluteFile() + "/" + downloadFile);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdir();
            }

            // The first free name wins. If "amp" already exists it tries "amp (1)", then "amp
            // (2)", and so on.
            int n = 0;
            String fileName = project.id;
            File file = new File(saveDirectory, fileName);
            while (file.exists()) {
                fileName = project.id + " (" + (++n) + ")";
                file = new File(saveDirectory, fileName);
            }
            // Rejects a project id such as "../x" whose resolved file would fall outside
            // saveDirectory.
            if (!isInsideDirectory(saveDirectory, file)) {
                throw new IOException("Invalid project file name: " + project.id);
            }

            final String fileNameFin = fileName;
            final String downloadFilefin = downloadFile;
            final CountDownLatch cdLatch = new CountDownLatch(1);
            // The storage path user_key/id follows the same layout that uploadData writes, user id
            // then project id.
            FirebaseStorage.getInstance().getReference().child(project.user_key).child(project.id)
                    .getFile(new File(saveDirectory.getAbsoluteFile() + "/" + fileNameFin))
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // A successful download of "amp (1)" into Download gives
                            // "/Download/amp (1)".
                            response.data = "/" + downloadFilefin + "/" + fileNameFin;
                            response.status = MESSAGE_OK;
                            cdLatch.countDown();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        public void onFailure(@NonNull Exception e) {
                            response.status = MESSAGE_FAILD;
                            response.data = new ErrorInfo(e.getMessage());
                            cdLatch.countDown();
                        }
                    });

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            final DocumentReference projectRef = db.collection("Projects").document(project.document_id);

            // The counter is raised inside a transaction, which reads the current value and
            // retries on conflict, so downloads made at the same time aren't lost. This call is
            // not awaited, and its outcome never changes the response.
            db.runTransaction(new Transaction.Function<Void>() {
                @Override
                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                    DocumentSnapshot snapshot = transaction.get(projectRef);
                    long downloads = snapshot.getLong("downloads") + 1;
                    transaction.update(projectRef, "downloads", downloads);
                    return null;
                }
            });

            // Only the file download is awaited, not the counter update.
            cdLatch.await();
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        }

        return response;
    }

    /**
     * With a document_id, set overwrites that comment document; without one, add creates a
     * document with a generated id. On success the status is MESSAGE_OK and data stays null.
     */
    public static RESTfulResponse uploadComment(String documentKey, Comment comment) {
        final RESTfulResponse response = new RESTfulResponse();
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            final CountDownLatch cdLatch = new CountDownLatch(1);
            final AtomicBoolean isUploded = new AtomicBoolean(true);

            if (!TextUtils.isEmpty(comment.document_id)) {
                db.collection("Projects").document(documentKey).collection("Comments").document(comment.document_id)
                        .set(comment).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        cdLatch.countDown();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        isUploded.set(false);
                        cdLatch.countDown();
                    }
                });

            } else {
                db.collection("Projects").document(documentKey).collection("Comments").add(comment)
                        .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                            public void onComplete(@NonNull Task<DocumentReference> task) {
                                if (!task.isSuccessful())
                                    isUploded.set(false);
                                cdLatch.countDown();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    // This failure path only releases the latch. The onComplete listener above
                    // also runs for the failed task and clears the flag.
                    public void onFailure(@NonNull Exception e) {
                        cdLatch.countDown();
                    }
                });
            }

            cdLatch.await();
            if (!isUploded.get()) {
                throw new RuntimeException("Something went wrong!");
            }
            response.status = MESSAGE_OK;
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        }

        return response;
    }

    /**
     * Deletes only the project's Firestore document, and the stored file and its preview are not
     * touched. On success status and data stay null.
     */
    public static RESTfulResponse deleteProject(final Project project) {
        final RESTfulResponse response = new RESTfulResponse();
        try {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            final CountDownLatch cdLatch = new CountDownLatch(1);
            db.collection("Projects").document(project.document_id).delete()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful())
                                response.status = MESSAGE_FAILD;
                            cdLatch.countDown();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    cdLatch.countDown();
                    response.status = MESSAGE_FAILD;
                    response.data = new ErrorInfo(e.getMessage());
                }
            });

            cdLatch.await();
        } catch (Throwable e) {
            Util.instance().log(e);
            response.status = MESSAGE_FAILD;
            response.data = new ErrorInfo(e.getMessage());
        }

        return response;
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Adding the separator stops a sibling folder from matching by prefix. For example,
        // ".../Download2/x" doesn't match ".../Download/", and neither does the directory itself.
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }

    /**
     * Result of every call. status is MESSAGE_OK or MESSAGE_FAILD when set, and data is a Project,
     * a Comment, a relative path, an ErrorInfo or a message string, depending on the call.
     */
    public static class RESTfulResponse {
        public String status;
        public Object data;
    }
}
