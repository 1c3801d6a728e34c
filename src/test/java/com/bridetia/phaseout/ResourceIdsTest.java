/*
 * Checks that every id in the compiled R class equals the id in aapt's text output, which is found
 * beside the resource apk named in the Android test config. It goes through each nested class of R
 * and each of its fields. It collects every name whose id is missing or different, so that one
 * failure lists all of them.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The committed R.java is compiled, not aapt's: every id it holds must be the one aapt gave the
 * resource (public.xml pins them), or the code would look up the wrong resources.
 */
public class ResourceIdsTest {

    @Test
    public void committedIdsMatchAapt() throws Exception {
        Properties config = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The aapt output file sits in the same directory as the resource apk.
        File aaptR = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "aapt-app-R.java.txt");
        String source = new String(Files.readAllBytes(aaptR.toPath()), "UTF-8");

        List<String> wrong = new ArrayList<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // Cuts out the body of the nested class with that name, up to a closing brace indented
            // by four spaces. DOTALL lets the lazy match run across lines.
            Matcher block = Pattern.compile("class " + type.getSimpleName() + " \\{(.*?)\n    \\}", Pattern.DOTALL).matcher(source);
            // If the class is missing from aapt's output, the body is empty and every field in it
            // is reported.
            String entries = block.find() ? block.group(1) : "";
            for (Field field : type.getDeclaredFields()) {
                // The leading "int " and the following "=0x" make the match exact, so a field such
                // as foo does not match afoo or foobar.
                Matcher id = Pattern.compile("int " + field.getName() + "=0x(\\w+);").matcher(entries);
                if (!id.find() || Long.parseLong(id.group(1), 16) != field.getInt(null))
                    wrong.add(type.getSimpleName() + "." + field.getName());
            }
        }
        // Comparing against an empty list makes a failure print the wrong names.
        assertEquals(new ArrayList<String>(), wrong);
    }
}
