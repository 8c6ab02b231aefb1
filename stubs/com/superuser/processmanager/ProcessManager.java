// Stand-in for the process-list library (com.superuser.processmanager.ProcessManager): lists the
// running processes by reading /proc/<pid>/cmdline; a process's package name is its name before
// any ':'.
package com.superuser.processmanager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ProcessManager {

    public static class Process {
        public final int pid;
        /** The process name, as its command line gives it. */
        public final String name;

        Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }

        /** The package the process belongs to. */
        public String getPackageName() {
            int colon = name.indexOf(':');
            return colon >= 0 ? name.substring(0, colon) : name;
        }
    }

    private ProcessManager() {
    }

    /** The running processes; empty when /proc cannot be read. */
    public static List<Process> getRunningProcesses() {
        List<Process> processes = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            int pid;
            try {
                pid = Integer.parseInt(dir.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            try {
                byte[] raw = Files.readAllBytes(new File(dir, "cmdline").toPath());
                int end = 0;
                while (end < raw.length && raw[end] != 0) {
                    end++;
                }
                String name = new String(raw, 0, end, StandardCharsets.UTF_8).trim();
                if (!name.isEmpty()) {
                    processes.add(new Process(pid, name));
                }
            } catch (IOException | SecurityException e) {
                // The process ended or is not readable: left out.
            }
        }
        return processes;
    }
}
