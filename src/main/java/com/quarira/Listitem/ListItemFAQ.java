/*
 * Holds one FAQ row as received. After construction, only the question and answer text are read
 * back, for display.
 */
package com.quarira.Listitem;

// One FAQ question and its answer.
public class ListItemFAQ {
    private int faq_id;
    private String faq_question;
    private String faq_answer;
    private int faq_deleted;
    private String updated_at;
    private String created_at;

    public ListItemFAQ(int faq_id, String faq_question, String faq_answer, int faq_deleted, String updated_at, String created_at) {
        this.faq_id = faq_id;
        this.faq_question = faq_question;
        this.faq_answer = faq_answer;
        this.faq_deleted = faq_deleted;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public String getFaq_question() {
        return faq_question;
    }

    public String getFaq_answer() {
        return faq_answer;
    }
}
