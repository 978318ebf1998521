/*
 * Stand-in for James Clark's XT XSLT processor (com.jclark.xsl.sax), which no package registry
 * serves: the members that cydarex.taglib.XsltTag calls, handing the work to the JDK's
 * javax.xml.transform.
 */
package com.jclark.xsl.sax;

/**
 * Writes the result of the processor's transformations to a destination.
 */
public class OutputMethodHandlerImpl {

    private Destination destination;

    public OutputMethodHandlerImpl(XSLProcessor processor) {
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    Destination getDestination() {
        return destination;
    }
}
