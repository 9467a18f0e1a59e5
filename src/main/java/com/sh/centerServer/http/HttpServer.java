/*
 * Builds a Spring web context from the XML file and mounts it on Jetty at the port taken from the
 * application option. A ContextLoaderListener, the security filter proxy and a DispatcherServlet
 * all share that one context instance, so the beans the filter and the servlet look up come from
 * the same file. The context is loaded when the handler starts inside jetty.start().
 */
package com.sh.centerServer.http;

import com.sh.game.world.ApplicationContext;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.DispatcherServlet;

/*
 * Embedded HTTP: Jetty on the option's httpPort, one Spring web context from the given XML file,
 * every request through Spring Security's filter chain (AuthConfig).
 */
public class HttpServer {

	private static final Logger log = LoggerFactory.getLogger(HttpServer.class);

	/**
	 * Starts and returns; Jetty's threads serve the requests.
	 */
	public static synchronized void start(String springConfigFile) {
		int port = ApplicationContext.getInstance().getOption().getHttpPort();
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		// The "file:" prefix makes Spring read the path from the file system, not the classpath,
		// so a relative path resolves against the working directory.
		context.setConfigLocation("file:" + springConfigFile);

		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.setContextPath("/");
		handler.addEventListener(new ContextLoaderListener(context));
		// The proxy looks up the bean named springSecurityFilterChain in the context. Matching
		// ERROR as well as REQUEST sends error dispatches through the security chain too.
		handler.addFilter(new FilterHolder(new DelegatingFilterProxy("springSecurityFilterChain", context)), "/*",
				EnumSet.of(DispatcherType.REQUEST, DispatcherType.ERROR));
		handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/");

		Server jetty = new Server(port);
		jetty.setHandler(handler);
		try {
			jetty.start();
		} catch (Exception e) {
			// A start failure, such as the port already being bound, is rethrown unchecked with
			// the port in the message.
			throw new IllegalStateException("http server start failed on port " + port, e);
		}
		log.info("http server listening on port {}", port);
	}
}
