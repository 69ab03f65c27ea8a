package com.syratec;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serialization object to configuration file
 */
public class Externalization {

    private static final Logger LOGGER = LoggerFactory.getLogger(Externalization.class);

    /**
     * Output is indented, and dates are written as ISO strings rather than numbers. Null and empty
     * values are left out, so on reading they come back as defaults. An unknown property in a
     * manifest fails the read. JavaTimeModule handles the Instant fields.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(SerializationFeature.INDENT_OUTPUT, true)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
            .registerModule(new JavaTimeModule());

    /**
     * Serialize object to file
     * @param object object to be serialized
     * @param manifestFileName output file name
     * @throws IOException
     */
    public static void serialize(Object object, String manifestFileName) throws IOException {
        // The canonical path is resolved so that the log shows where the file actually went. An
        // existing file is overwritten.
        File file = new File(manifestFileName).getCanonicalFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            OBJECT_MAPPER.writer().writeValue(out, object);
        }
        LOGGER.info("Saved to: {}", file);
    }

    /**
     * Deserialize object from file
     * @param clazz new object type
     * @param manifestFileName input file name
     * @return Object extracted from manifestFileName
     * @param <T> the type parameter
     * @throws IOException
     */
    public static <T> T deserialize(Class<T> clazz, String manifestFileName) throws IOException {
        return OBJECT_MAPPER.readerFor(clazz).readValue(new File(manifestFileName));
    }
}
