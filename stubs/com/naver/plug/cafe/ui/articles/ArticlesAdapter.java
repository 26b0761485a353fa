package com.naver.plug.cafe.ui.articles;

/**
 * Stand-in for the cafe plug's article list: only its sort orders.
 */
public class ArticlesAdapter {

    public enum SORT_BY {
        NEWEST,
        ACC
    }
}
