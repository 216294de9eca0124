package com.mellelix.co.model;

/**
 * A subtitle language: its name and ISO 639-1 / 639-2 codes.
 */
public class Lang {
    private String title;
    /**
     * Two-letter code such as "en"; code_alpha3 holds the three-letter form such as "eng".
     */
    private String code_alpha2;
    private String code_alpha3;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode_alpha2(String code_alpha2) {
        this.code_alpha2 = code_alpha2;
    }

    public void setCode_alpha3(String code_alpha3) {
        this.code_alpha3 = code_alpha3;
    }
}
