package com.lannotia.core.file.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileFeatureServiceTest {

    @Test
    public void aBoundClientReadsBackWhatItsWriterWrote() throws Exception {
        IBinder binder = Robolectric.setupService(FileFeatureService.class)
                .onBind(new Intent(RuntimeEnvironment.getApplication(), FileFeatureService.class));
        IFileFeature feature = IFileFeature.Stub.asInterface(binder);
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ring.log").getPath();

        IFileWriter writer = IFileWriter.Stub.asInterface(feature.getWriter(path));
        writer.initialize();
        byte[] first = "first line\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(true, writer.write(first));

        IFileReader reader = IFileReader.Stub.asInterface(feature.getReader(path));
        reader.initialize();
        assertArrayEquals(first, reader.read());

        byte[] second = "second line\n".getBytes(StandardCharsets.US_ASCII);
        writer.write(second);
        assertArrayEquals(second, reader.read());
        assertEquals(first.length + second.length, feature.getReadersPosition(path));
        reader.terminate();
        writer.terminate();
    }

    @Test
    public void aWriteLongerThanTwoFileSizesWrapsAndLaterWritesStillSucceed() throws Exception {
        IBinder binder = Robolectric.setupService(FileFeatureService.class)
                .onBind(new Intent(RuntimeEnvironment.getApplication(), FileFeatureService.class));
        IFileFeature feature = IFileFeature.Stub.asInterface(binder);
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dump.log").getPath();

        IFileWriter writer = IFileWriter.Stub.asInterface(feature.getWriter(path));
        writer.initialize();
        byte[] dump = new byte[(int) FileFeature.DEFAULT_FILE_SIZE * 2 + 100];
        Arrays.fill(dump, (byte) 'x');
        assertEquals(true, writer.write(dump));
        assertEquals(true, writer.write("next line\n".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(feature.getWritersPosition(path) <= FileFeature.DEFAULT_FILE_SIZE);
        writer.terminate();
    }
}
