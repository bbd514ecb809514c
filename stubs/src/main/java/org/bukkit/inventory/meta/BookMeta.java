// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;

/** Meta of a written book: title, author and pages. */
public class BookMeta extends ItemMeta {
    private String title;
    private String author;
    private List<Component> pages = new ArrayList<>();

    public String getTitle() { return title; }

    /** Sets the title; a title over 32 characters is refused (false). */
    public boolean setTitle(String title) {
        if (title != null && title.length() > 32) return false;
        this.title = title;
        return true;
    }

    public boolean hasTitle() { return title != null; }

    public String getAuthor() { return author; }

    public void setAuthor(String author) { this.author = author; }

    public void addPages(Component... newPages) {
        Collections.addAll(pages, newPages);
    }

    /** The pages, read-only. */
    public List<Component> pages() { return Collections.unmodifiableList(pages); }

    public int getPageCount() { return pages.size(); }

    @Override
    public boolean isEmpty() { return super.isEmpty() && title == null && author == null && pages.isEmpty(); }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        BookMeta b = (BookMeta) o;
        return Objects.equals(title, b.title) && Objects.equals(author, b.author) && pages.equals(b.pages);
    }

    @Override
    public int hashCode() { return Objects.hash(super.hashCode(), title, author, pages); }
}
