package com.norrarel.india.device;

import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Device-side setup for the start and the tests (not shipped in the app): copies the sample data
 * seed (stubs/data, or -Dstubs.seed) into a fresh temp folder for the Firebase stand-in, fills in
 * the storage server's address where firestore.json says {storage}, and points stubs.dataDir and
 * stubs.mediaDir at the copy.
 */
public final class SampleData {

    private SampleData() {
    }

    /** Makes a fresh copy of the seed and returns its folder. */
    public static File install() {
        Path seed = new File(System.getProperty("stubs.seed", "stubs/data")).toPath();
        try {
            Path target = Files.createTempDirectory("india-data");
            List<Path> paths;
            try (Stream<Path> walk = Files.walk(seed)) {
                paths = walk.collect(Collectors.toList());
            }
            for (Path source : paths) {
                Path copy = target.resolve(seed.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(source, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path firestore = target.resolve("firestore.json");
            String json = new String(Files.readAllBytes(firestore), StandardCharsets.UTF_8);
            json = json.replace("{storage}", FirebaseStorage.serverBaseUrl());
            Files.write(firestore, json.getBytes(StandardCharsets.UTF_8));
            Files.createDirectories(target.resolve("media"));

            System.setProperty("stubs.dataDir", target.toString());
            System.setProperty("stubs.mediaDir", target.resolve("media").toString());
            return target.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot copy the sample data from " + seed.toAbsolutePath(), e);
        }
    }
}
