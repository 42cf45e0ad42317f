/*
 * Stand-in for the RootManager library, which no package registry serves. Only what the app calls
 * is here: getInstance() and runCommand(String), which really runs the command in a root shell
 * started with `su`.
 */
package com.chrisplus.rootmanager;

import com.chrisplus.rootmanager.container.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

public class RootManager {

    private static final long TIMEOUT_SECONDS = 10;
    private static final String DONE_MARK = "__root_command_done__";
    private static RootManager instance;

    public static synchronized RootManager getInstance() {
        if (instance == null) {
            instance = new RootManager();
        }
        return instance;
    }

    /**
     * Writes the command to a `su` shell, then a marker that only the shell prints once it has run
     * the command. The command's own exit status does not matter: success means su ran it.
     */
    public Result runCommand(String command) {
        Process process;
        try {
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
        } catch (Exception e) {
            return new Result(Result.ResultEnum.RUNCOMMAND_FAILED_NO_SU);
        }
        try {
            OutputStream in = process.getOutputStream();
            in.write((command + "\necho " + DONE_MARK + "\nexit\n").getBytes("UTF-8"));
            in.close();
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                return new Result(Result.ResultEnum.RUNCOMMAND_FAILED_TIMEOUT);
            }
            String output = readAll(process.getInputStream());
            return new Result(output.contains(DONE_MARK) ? Result.ResultEnum.RUNCOMMAND_SUCCESS
                    : Result.ResultEnum.RUNCOMMAND_FAILED_DENIED);
        } catch (InterruptedException e) {
            return new Result(Result.ResultEnum.RUNCOMMAND_FAILED_INTERRUPTED);
        } catch (Exception e) {
            return new Result(Result.ResultEnum.RUNCOMMAND_FAILED_DENIED);
        } finally {
            process.destroy();
        }
    }

    private static String readAll(InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = stream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
