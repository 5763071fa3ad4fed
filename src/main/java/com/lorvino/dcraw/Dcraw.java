/*
 * Runs one of three separately loaded native decoders on a command-line style argument array built
 * by three public wrappers and by a format check. Each call is routed to whichever decoder is
 * free, so up to three decodes can run at once from different threads. The result is the native
 * int, or 0 when no decoder ran or the one chosen threw.
 */
package com.lorvino.dcraw;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class Dcraw
{
    private static Queue taskQueue = new LinkedList();
    private static boolean dcraw1Running;
    private static boolean dcraw2Running;
    private static boolean dcraw3Running;
    public static List completedFiles = new ArrayList<String>();
    private static Thread threadOne = new Thread();
    private static Thread threadTwo = new Thread();
    private static Thread threadThree = new Thread();
    private static Thread threadFour = new Thread();

    static{
        try {
            System.loadLibrary("dcraw1");
            System.loadLibrary("dcraw2");
            System.loadLibrary("dcraw3");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static int DecodeRaw(String in, String out)
    {
        // The output argument takes argv[0], the slot a C main normally gives the program name,
        // with the options and the input path after it.
        String [] args = new String[]
                {
                        out,
                        "-w",
                        in
                };
        return runDcraw(args);
    }


    public static int ExtractExif(String in, String out)
    {
        String [] args = new String[]
                {
                        out,
                        "-i",
                        "-v",
                        in
                };
        return runDcraw(args);
    }

    public static int ExtractThumb(String in, String out)
    {
        String [] args = new String[]
                {
                        out,
                        "-e",
                        in
                };
        return runDcraw(args);
    }

    /**
     * The first native decoder whose flag is clear is run, so one call runs at most one decoder.
     * Its result is returned. The flags are claimed and cleared under the class lock.
     * If a native call throws, its flag stays true and that decoder is skipped on every later
     * call.
     */
    private static int runDcraw(String[] args)
    {
        // Stays 0 when no slot is free or the native call throws, so callers cannot tell either
        // case from a native result of 0.
        int isValid = 0;

        try {
            int slot = 0;
            // Only the claim is locked; the native call runs outside the lock, so three threads
            // can decode together without two taking the same slot.
            synchronized (Dcraw.class) {
                if (!dcraw1Running) {
                    dcraw1Running = true;
                    slot = 1;
                } else if (!dcraw2Running) {
                    dcraw2Running = true;
                    slot = 2;
                } else if (!dcraw3Running) {
                    dcraw3Running = true;
                    slot = 3;
                }
            }
            if (slot == 1) {
                isValid = dcraw1(args.length, args);
                synchronized (Dcraw.class) { dcraw1Running = false; }
            } else if (slot == 2) {
                isValid = dcraw2(args.length, args);
                synchronized (Dcraw.class) { dcraw2Running = false; }
            } else if (slot == 3) {
                isValid = dcraw3(args.length, args);
                synchronized (Dcraw.class) { dcraw3Running = false; }
            }
        } catch (Error e) {
            // errors from the native decoders are ignored
        }
        return isValid;
    }

    public static boolean canDecode(String file)
    {
        // With all three decoders busy runDcraw returns 0, so this reports false in that case too.
        String [] args = new String[]{"dcraw", "-i", file};
        int isValid = runDcraw(args);
        return isValid != 0;
    }

    /**
     * Every caller passes args.length as argc alongside the same array.
     */
    public static native int dcraw1(int argc, String[] argv);
    public static native int dcraw2(int argc, String[] argv);
    public static native int dcraw3(int argc, String[] argv);
}
