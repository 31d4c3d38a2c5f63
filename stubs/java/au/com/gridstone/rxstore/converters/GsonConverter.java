/*
 * Stand-in for rxstore's GsonConverter (au.com.gridstone.rxstore.converters), which no registry serves.
 */
package au.com.gridstone.rxstore.converters;

import au.com.gridstone.rxstore.Converter;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GsonConverter implements Converter {
    private final Gson gson = new Gson();

    @Override
    public <T> void write(T data, Type type, File file) {
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(data, type, writer);
        } catch (IOException e) {
            // I/O failures surface as RuntimeException here, where rxstore's converter throws its
            // own ConverterException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T> T read(File file, Type type) {
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
