package com.lanbenia.shiwu.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in servers of stubs/server, each as its own JVM, and waits until they listen.
 * The test JVM resolves aip.baidubce.com and api.example to this machine (see pom.xml).
 */
public final class StubServers {

    public static final int USER_CENTER_PORT = 8091;
    public static final int CONFIG_PORT = 8092;

    /** The values a run gives AppConfig.userCenterUrl and AppConfig.remoteConfigUrl. */
    public static final String USER_CENTER_URL = "http://localhost:" + USER_CENTER_PORT + "/";
    public static final String REMOTE_CONFIG_URL = "http://localhost:" + CONFIG_PORT;

    private StubServers() {
    }

    /** The image service (HTTPS 443) and the app's API server token endpoint (HTTP 80). */
    public static Process startImageService() {
        return start("ImageService.java", 443, "target/stubs");
    }

    public static Process startUserCenter() {
        useRetrofitOnAndroid();
        return start("UserCenterServer.java", USER_CENTER_PORT, String.valueOf(USER_CENTER_PORT));
    }

    public static Process startConfigServer() {
        return start("ConfigServer.java", CONFIG_PORT, String.valueOf(CONFIG_PORT), "stubs/remoteconfig");
    }

    /**
     * Retrofit picks its Android platform (callbacks on the main looper, as on a phone) only when
     * java.vm.name is "Dalvik"; under the JVM it would call UserHelper's callbacks on OkHttp threads.
     */
    private static void useRetrofitOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StubServers.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public static void stop(Process... processes) throws InterruptedException {
        for (Process process : processes) {
            if (process != null) {
                process.destroy();
                process.waitFor();
            }
        }
    }

    private static Process start(String file, int port, String... args) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("stubs/server/" + file);
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stubs/" + file + ".log"))
                    .start();
            long deadline = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < deadline && process.isAlive()) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                    return process;
                } catch (IOException notYet) {
                    Thread.sleep(200);
                }
            }
            process.destroy();
            throw new IllegalStateException(file + " did not start, see target/stubs/" + file + ".log");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
