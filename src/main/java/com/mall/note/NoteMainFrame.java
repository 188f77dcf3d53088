package com.mall.note;

/**
 * 记事 tab of MainPage: the important notes list (ImportantNote) shown inside the tab.
 */
public class NoteMainFrame extends ImportantNote {
}
