/*
 * Stand-in for the FineReport server, which is not to be had: Jetty with HTTP sessions running Spring MVC over
 * com.fr.web.controller (JSON by Jackson), the module activators loaded by class name as the host does,
 * and the websocket module with what they registered. Everything on localhost.
 */
package com.fr.start;

import com.fr.module.Activator;
import com.fr.module.extension.Prepare;
import com.fr.web.socketio.WebSocketActivator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FineServer {

    private static final String[] ACTIVATORS = {"com.fr.analyzer.ProfilerActivator"};

    private final int httpPort;
    private final int socketIOPort;
    private final List<Activator> activators = new ArrayList<>();
    private Server jetty;

    public FineServer(int httpPort, int socketIOPort) {
        this.httpPort = httpPort;
        this.socketIOPort = socketIOPort;
    }

    public void start() throws Exception {
        for (String name : ACTIVATORS) {
            Activator activator = (Activator) Class.forName(name).getDeclaredConstructor().newInstance();
            if (activator instanceof Prepare) {
                ((Prepare) activator).prepare();
            }
            activator.start();
            activators.add(activator);
        }
        Activator webSocket = new WebSocketActivator(socketIOPort, new ArrayList<>(activators));
        webSocket.start();
        activators.add(webSocket);

        AnnotationConfigWebApplicationContext spring = new AnnotationConfigWebApplicationContext();
        spring.register(WebConfig.class);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(new ServletHolder(new DispatcherServlet(spring)), "/");
        jetty = new Server();
        // no worker name: the session cookie carries the session's id, as the host's container has it
        DefaultSessionIdManager sessionIds = new DefaultSessionIdManager(jetty);
        sessionIds.setWorkerName("");
        jetty.setSessionIdManager(sessionIds);
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("localhost");
        connector.setPort(httpPort);
        jetty.addConnector(connector);
        jetty.setHandler(context);
        jetty.start();
    }

    public void stop() throws Exception {
        if (jetty != null) {
            jetty.stop();
        }
        for (int i = activators.size() - 1; i >= 0; i--) {
            activators.get(i).stop();
        }
        activators.clear();
    }

    public static void main(String[] args) throws Exception {
        int first = 0;
        if (args.length > 1 && "--records".equals(args[0])) {
            LogRecords.load(new File(args[1]));
            first = 2;
        }
        if (args.length > first && "cloud".equals(args[first])) {
            CloudAnalysisCommand.run(Arrays.copyOfRange(args, first, args.length));
            return;
        }
        FineServer server = new FineServer(Integer.getInteger("fine.http.port", 8075), Integer.getInteger("fine.socketio.port", 38888));
        server.start();
        server.jetty.join();
    }

    @Configuration
    @EnableWebMvc
    @ComponentScan("com.fr.web.controller")
    public static class WebConfig {
    }
}
