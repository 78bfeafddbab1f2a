/*
 * Pairs an article id with its hit count.
 */
package com.lornedex.yanglao.publics.event;

public class ArticleHitsEvent {
    public String articleId;
    public int hits;

    public ArticleHitsEvent(String articleId, int hits) {
        this.articleId = articleId;
        this.hits = hits;
    }
}
