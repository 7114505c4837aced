/*
 * Servlet that hands every request, whatever its HTTP method, to a RequestProcessor bean taken
 * from the Spring web application context. init reads the bean name from the
 * requestProcessorBeanID init parameter and fails with IllegalStateException when it is absent.
 */
package com.hp.symphony.rest.server;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class RestServlet extends HttpServlet {
	private static final long serialVersionUID = -4009512162899367337L;
	private static final String REQUEST_PROCESSOR_BEAN_ID_PARAM = "requestProcessorBeanID";
	/**
	 * Set once in init and then shared by all requests this servlet serves.
	 */
	private RequestProcessor requestProcessor;
	
	@Override
	public void init() throws ServletException {
		super.init();
		String requestProcessorBeanID = getInitParameter(REQUEST_PROCESSOR_BEAN_ID_PARAM);
		if (requestProcessorBeanID == null)
			throw new IllegalStateException("Servlet parameter "+REQUEST_PROCESSOR_BEAN_ID_PARAM+" not found");
		// Spring throws IllegalStateException here when no root web application context is
		// registered for this servlet context.
		WebApplicationContext applicationContext = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
		requestProcessor = (RequestProcessor) applicationContext.getBean(requestProcessorBeanID);
		if (requestProcessor == null)
			throw new IllegalStateException("Necessary bean "+requestProcessorBeanID+" not found in the context");
	}

	/**
	 * Overriding service skips HttpServlet's per-method dispatch, so GET, POST, HEAD, OPTIONS and
	 * the rest all reach the processor.
	 */
	@Override
	protected void service(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		requestProcessor.handleRequest(httpServletRequest, httpServletResponse);
	}
}
