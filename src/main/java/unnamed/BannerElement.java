/*
 * Abstract serializable contract for a banner record: text fields, a boxed timestamp, an int count
 * and ten string lists. Each list has a getter, a setter that replaces it and an adder for one
 * value. The static fromTag factory turns a tag string into one of four concrete record types. The
 * type it picks decides how BannerHtmlWrapper renders the record.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

public abstract class BannerElement implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public abstract String getTitle();

	public abstract void setTitle(final String title);

	public abstract String getBody();

	public abstract void setBody(final String body);

	public abstract String getFooter();

	public abstract void setFooter(final String footer);

	public abstract String getCaption();

	public abstract void setCaption(final String caption);

	public abstract String getLabel();

	public abstract void setLabel(final String label);

	/**
	 * Boxed Long, so an implementation can report an unset timestamp as null.
	 */
	public abstract Long getTimestamp();

	public abstract void setTimestamp(Long timestamp);

	public abstract String getAuthor();

	public abstract void setAuthor(final String author);

	public abstract String getSummary();

	public abstract void setSummary(String summary);

	public abstract String getLanguage();

	public abstract void setLanguage(String language);

	public abstract int getCount();

	public abstract void setCount(int count);

	public abstract String getCategory();

	public abstract void setCategory(final String category);

	public abstract String getTag();

	public abstract void setTag(final String tag);

	public abstract List<String> getHeaders();

	public abstract void setHeaders(List<String> headers);

	public abstract void addHeader(String value);

	public abstract List<String> getScripts();

	public abstract void setScripts(List<String> scripts);

	public abstract void addScript(String value);

	public abstract List<String> getStyles();

	public abstract void setStyles(List<String> styles);

	public abstract void addStyle(String value);

	public abstract List<String> getImages();

	public abstract void setImages(List<String> images);

	public abstract void addImage(String value);

	public abstract List<String> getLinks();

	public abstract void setLinks(List<String> links);

	public abstract void addLink(String value);

	public abstract List<String> getMeta();

	public abstract void setMeta(List<String> meta);

	public abstract void addMeta(String value);

	public abstract List<String> getAds();

	public abstract void setAds(List<String> ads);

	public abstract void addAd(final String value);

	public abstract List<String> getNotes();

	public abstract void setNotes(List<String> notes);

	public abstract void addNote(String value);

	public abstract List<String> getExtras();

	public abstract void setExtras(List<String> extras);

	public abstract void addExtra(final String value);

	public abstract List<String> getAttachments();

	public abstract void setAttachments(List<String> attachments);

	public abstract void addAttachment(String value);

	/**
	 * Exact, case-sensitive match: "div" gives ConfigRecord, "html" ImageRecord, "script"
	 * ScriptRecord, "url" VideoRecord. "HTML" or any other string throws StoreException carrying
	 * the tag, and a null tag throws NullPointerException from equals before any branch is taken.
	 */
	public static BannerElement fromTag(String tag) throws StoreException {
		if (tag.equals("div")) {
			return new ConfigRecord();
		} else if (tag.equals("html")) {
			return new ImageRecord();
		} else if (tag.equals("script")) {
			return new ScriptRecord();
		} else if (tag.equals("url")) {
			return new VideoRecord();
		}
		throw new StoreException(tag);
	}

}
