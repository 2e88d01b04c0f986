package com.sydador.infoneige.laval.model;

/**
 * One question of the FAQ with its answer.
 */
public class FAQListItem {

    public String question;
    public String answer;
}
