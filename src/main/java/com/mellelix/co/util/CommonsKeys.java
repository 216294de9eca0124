package com.mellelix.co.util;

/**
 * Key strings that all share one prefix. Code that saves or looks up data compares the string
 * value, not the Java name. Renaming a constant changes nothing at runtime, but editing a value
 * breaks lookups of anything already stored under the old string.
 */
public class CommonsKeys {

    public static final String COMMONS_AA1 = "com.mellelix.co.commons.aa1";
    public static final String COMMONS_AA2 = "com.mellelix.co.commons.aa2";
    public static final String COMMONS_AA3 = "com.mellelix.co.commons.aa3";
    public static final String COMMONS_AA4 = "com.mellelix.co.commons.aa4";
    public static final String COMMONS_AA5 = "com.mellelix.co.commons.aa5";
    public static final String COMMONS_AA6 = "com.mellelix.co.commons.aa6";
    public static final String COMMONS_AA7 = "com.mellelix.co.commons.aa7";
    public static final String COMMONS_AA8 = "com.mellelix.co.commons.aa8";
    public static final String COMMONS_AA9 = "com.mellelix.co.commons.aa9";
    public static final String COMMONS_AB1 = "com.mellelix.co.commons.ab1";
    public static final String COMMONS_AB2 = "com.mellelix.co.commons.ab2";
    public static final String COMMONS_AB3 = "com.mellelix.co.commons.ab3";
    public static final String COMMONS_AB4 = "com.mellelix.co.commons.ab4";
    public static final String COMMONS_AB5 = "com.mellelix.co.commons.ab5";
    public static final String COMMONS_AB6 = "com.mellelix.co.commons.ab6";
    public static final String COMMONS_AB7 = "com.mellelix.co.commons.ab7";
    public static final String COMMONS_AB8 = "com.mellelix.co.commons.ab8";
    public static final String COMMONS_AB9 = "com.mellelix.co.commons.ab9";
    public static final String COMMONS_AC2 = "com.mellelix.co.commons.ac2";
    public static final String COMMONS_AC3 = "com.mellelix.co.commons.ac3";
    public static final String COMMONS_AC4 = "com.mellelix.co.commons.ac4";
    public static final String COMMONS_AC5 = "com.mellelix.co.commons.ac5";
    public static final String COMMONS_AC6 = "com.mellelix.co.commons.ac6";
    public static final String COMMONS_AC7 = "com.mellelix.co.commons.ac7";
    public static final String COMMONS_AC8 = "com.mellelix.co.commons.ac8";
}
