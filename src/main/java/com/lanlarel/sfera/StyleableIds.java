package com.lanlarel.sfera;

public final class StyleableIds {

    public static final int[] ATTRIBUTE_IDS = new int[]{
    	2130771968,
    	2130771969,
    	2130771970,
    	2130771971,
    	2130771972,
    	2130771973,
    	2130771974,
    	2130771975
    };
}
