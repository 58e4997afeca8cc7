/*
 * A school entry, with an id and a name, that sorts by a letter key built from its name. compareTo
 * builds that key lazily for both objects and caches it in allLetters, so later comparisons reuse
 * it. A key supplied earlier through setAllLetters is used as is.
 */
package com.norviria.wlyxh100yjy.vo;

import com.norviria.wlyxh100yjy.util.CharacterParser;

import java.io.Serializable;

public class SchoolVo implements Serializable, Comparable<SchoolVo> {


    private int id;
    private String name;
    /**
     * setName does not clear this field, so a cached key stays in place until setAllLetters
     * replaces it.
     */
    private String allLetters;


    /**
     * Comparing fills allLetters on the argument as well as on this object. The result is
     * String.compareTo on the two keys, which orders by UTF-16 code unit and is case-sensitive.
     * For example, with the keys "beijing" and "shanghai" the result is negative, so the first
     * school sorts first.
     */
    @Override
    public int compareTo(SchoolVo another) {
        if (allLetters == null) {
            CharacterParser instance = CharacterParser.getInstance();//中文处理  转拼音
            allLetters = instance.getSelling(getName());
        }
        if (another.getAllLetters() == null) {
            CharacterParser instance = CharacterParser.getInstance();//中文处理  转拼音
            another.setAllLetters(instance.getSelling(another.getName()));
        }
        return allLetters.compareTo(another.getAllLetters());


    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAllLetters() {
        return allLetters;
    }

    public void setAllLetters(String allLetters) {
        this.allLetters = allLetters;
    }


}
