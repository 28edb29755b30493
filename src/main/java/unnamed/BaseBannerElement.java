/*
 * Field-backed implementation of every BannerElement accessor, left abstract so concrete record
 * types extend it and inherit its storage. Each list starts as an empty ArrayList, so the add
 * methods work on a new instance with no setup. Setters store the reference they are given and
 * getters hand back the live list. Edits made through either reference therefore show up in the
 * record and in what gets serialized.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

abstract class BaseBannerElement extends BannerElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String body;
	private String footer;
	private String caption;
	private String label;
	/**
	 * Stays null until setTimestamp is called.
	 */
	private Long timestamp;
	private String author;
	private String summary;
	private String language;
	/**
	 * Primitive, so it reads 0 until set.
	 */
	private int count;
	private String category;
	private String tag;
	/**
	 * Initialised at declaration, so every instance, including a subclass instance, starts with a
	 * non-null empty list here and in each list field below.
	 */
	private List<String> headers = new ArrayList<String>();
	private List<String> scripts = new ArrayList<String>();
	private List<String> styles = new ArrayList<String>();
	private List<String> images = new ArrayList<String>();
	private List<String> links = new ArrayList<String>();
	private List<String> meta = new ArrayList<String>();
	private List<String> ads = new ArrayList<String>();
	private List<String> notes = new ArrayList<String>();
	private List<String> extras = new ArrayList<String>();
	private List<String> attachments = new ArrayList<String>();

	/**
	 * All state comes from the field initialisers and later setter calls.
	 */
	public BaseBannerElement() {
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(final String title) {
		this.title = title;
	}

	@Override
	public String getBody() {
		return body;
	}

	@Override
	public void setBody(final String body) {
		this.body = body;
	}

	@Override
	public String getFooter() {
		return footer;
	}

	@Override
	public void setFooter(final String footer) {
		this.footer = footer;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	@Override
	public void setCaption(final String caption) {
		this.caption = caption;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(final String label) {
		this.label = label;
	}

	@Override
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(final Long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public void setAuthor(final String author) {
		this.author = author;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(final String summary) {
		this.summary = summary;
	}

	@Override
	public String getLanguage() {
		return language;
	}

	@Override
	public void setLanguage(String language) {
		this.language = language;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * No range check; negative values are stored as given.
	 */
	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(final String category) {
		this.category = category;
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(final String tag) {
		this.tag = tag;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers can add to or clear it directly.
	 */
	@Override
	public List<String> getHeaders() {
		return headers;
	}

	/**
	 * Keeps the caller's reference. Passing null makes addHeader throw NullPointerException, and
	 * an unmodifiable list makes it throw UnsupportedOperationException.
	 */
	@Override
	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}

	/**
	 * Appends to whatever list is currently stored, including one supplied through setHeaders. The
	 * default ArrayList keeps duplicates and nulls as given.
	 */
	@Override
	public void addHeader(String value) {
		this.headers.add(value);
	}

	@Override
	public List<String> getScripts() {
		return scripts;
	}

	@Override
	public void setScripts(List<String> scripts) {
		this.scripts = scripts;
	}

	@Override
	public void addScript(String value) {
		this.scripts.add(value);
	}

	@Override
	public List<String> getStyles() {
		return styles;
	}

	@Override
	public void setStyles(List<String> styles) {
		this.styles = styles;
	}

	@Override
	public void addStyle(String value) {
		this.styles.add(value);
	}

	@Override
	public List<String> getImages() {
		return images;
	}

	@Override
	public void setImages(List<String> images) {
		this.images = images;
	}

	@Override
	public void addImage(String value) {
		this.images.add(value);
	}

	@Override
	public List<String> getLinks() {
		return links;
	}

	@Override
	public void setLinks(List<String> links) {
		this.links = links;
	}

	@Override
	public void addLink(String value) {
		this.links.add(value);
	}

	@Override
	public List<String> getMeta() {
		return meta;
	}

	@Override
	public void setMeta(List<String> meta) {
		this.meta = meta;
	}

	@Override
	public void addMeta(String value) {
		this.meta.add(value);
	}

	@Override
	public List<String> getAds() {
		return ads;
	}

	@Override
	public void setAds(List<String> ads) {
		this.ads = ads;
	}

	@Override
	public void addAd(String value) {
		this.ads.add(value);
	}

	@Override
	public List<String> getNotes() {
		return notes;
	}

	/**
	 * The parameter is named note but holds the whole replacement list, stored by reference like
	 * the other setters.
	 */
	@Override
	public void setNotes(List<String> note) {
		this.notes = note;
	}

	@Override
	public void addNote(String value) {
		this.notes.add(value);
	}

	@Override
	public List<String> getExtras() {
		return extras;
	}

	@Override
	public void setExtras(List<String> extras) {
		this.extras = extras;
	}

	@Override
	public void addExtra(String value) {
		this.extras.add(value);
	}

	@Override
	public List<String> getAttachments() {
		return attachments;
	}

	@Override
	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	/**
	 * Like every adder here, appends in call order with no duplicate check.
	 */
	@Override
	public void addAttachment(String value) {
		this.attachments.add(value);
	}

}
