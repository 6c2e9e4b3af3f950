// Stand-in for Firebase Storage's StorageReference: one blob, a file under the storage folder; equal by path.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String name) {
        return new StorageReference(new File(file, name));
    }

    public UploadTask putStream(InputStream stream) {
        return new UploadTask(() -> {
            file.getParentFile().mkdirs();
            Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask.TaskSnapshot();
        });
    }

    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(() -> {
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask.TaskSnapshot();
        });
    }

    /** Opens the blob for reading (the app's Glide loader calls this). */
    public InputStream openStream() throws FileNotFoundException {
        // Firebase Storage's StorageReference has no such method; it reads a blob through
        // getStream, which returns a StreamDownloadTask.
        return new FileInputStream(file);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
