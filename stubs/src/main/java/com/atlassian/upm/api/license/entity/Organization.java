// Host stand-in: the organisation a Marketplace licence is issued to.
package com.atlassian.upm.api.license.entity;

public interface Organization {
    String getName();
}
