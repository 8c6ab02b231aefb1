// Stand-in for the process-list library (com.superuser.processmanager.ProcessManager): lists the
// running processes by reading /proc/<pid>/cmdline. The app calls it under the names the library
// build it was written against exposes: a() the list, Process.p the process name, Process.a() the
// package name (the process name before any ':').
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
        public final String p;

        Process(int pid, String name) {
            this.pid = pid;
            this.p = name;
        }

        /** The package the process belongs to. */
        public String a() {
            int colon = p.indexOf(':');
            return colon >= 0 ? p.substring(0, colon) : p;
        }
    }

    private ProcessManager() {
    }

    /** The running processes; empty when /proc cannot be read. */
    public static List<Process> a() {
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
