package io.rong.models;

/**
 * Stand-in for RongCloud's server API answer format: the ApiHttpClient stand-in answers JSON.
 */
public enum FormatType {
    json
}
