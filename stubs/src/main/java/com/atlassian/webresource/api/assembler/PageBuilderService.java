// Host stand-in: gives the web-resource assembler of the page being built.
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService {
    WebResourceAssembler assembler();
}
