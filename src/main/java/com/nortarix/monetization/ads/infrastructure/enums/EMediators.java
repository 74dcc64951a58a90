/*
 * MAX is the only value; its name() tags ad event reports.
 */
package com.nortarix.monetization.ads.infrastructure.enums;

public enum EMediators {
    MAX
}
