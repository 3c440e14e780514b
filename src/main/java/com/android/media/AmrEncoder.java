/*
 * Converts raw PCM audio into an AMR file. The path overload opens the PCM file and passes the
 * stream to the stream overload. That overload wraps it in the platform AmrInputStream encoder and
 * writes the six-byte "#!AMR\n" header. It then copies the encoded bytes to the output file in
 * 4096-byte chunks. I/O errors in either overload are printed rather than thrown to the caller.
 */
package com.android.media;

import android.media.AmrInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmrEncoder {

    /**
     * Function : pcm to amr
     */
    public static void pcm2Amr(String strPcmPath, String amrPath) {
        try {
            FileInputStream pcmInStream = new FileInputStream(strPcmPath);
            pcm2Amr(pcmInStream, amrPath);
            // The stream overload catches its own IOExceptions, so this close is still reached
            // when encoding fails.
            pcmInStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function : pcm to amr
     */
    public static void pcm2Amr(InputStream pcmInStream, String amrPath) {
        try (AmrInputStream fis = new AmrInputStream(pcmInStream);
             OutputStream fos = new FileOutputStream(amrPath)) {

            // write amr file header
            byte[] buffer = new byte[4096];
            fos.write('#');
            fos.write('!');
            fos.write('A');
            fos.write('M');
            fos.write('R');
            fos.write('\n');

            // read the pcm data and write the amr encoded data to fos
            int count = 0;
            // The loop stops on a zero-byte read as well as at end of stream (-1).
            while ((count = fis.read(buffer)) > 0)
            {
                fos.write(buffer, 0, count);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
