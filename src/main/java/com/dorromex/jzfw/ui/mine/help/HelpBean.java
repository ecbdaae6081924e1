package com.dorromex.jzfw.ui.mine.help;

/**
 * One question of the help list; question_url is the page that answers it.
 */
public class HelpBean {

    private String title;
    /**
     * Either may be null when the reply leaves its key out.
     */
    private String question_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion_url() {
        return question_url;
    }

    public void setQuestion_url(String question_url) {
        this.question_url = question_url;
    }
}
