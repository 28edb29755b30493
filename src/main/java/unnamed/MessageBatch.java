package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Batch of banner elements with a start and an end time.
 */
public final class MessageBatch implements Serializable {

	private static final long serialVersionUID = 1L;
	private long startTime;
	private long endTime;

	/**
	 * Never null after construction; addItem accepts duplicates and null.
	 */
	private List<BannerElement> items;

	private long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public List<BannerElement> getItems() {
		return items;
	}

	private void setItems(List<BannerElement> items) {
		this.items = items;
	}

	public MessageBatch() {
		items = new ArrayList<BannerElement>();
	}

	/**
	 * Add batch event 
	 * @param event
	 */
	public void addItem(BannerElement event) {
		this.items.add(event);
	}

	/**
	 * Remove particular batch event 
	 * @param event
	 */
	private void removeItem(BannerElement event) {
		// Removes only the first equal element.
		if (this.items.contains(event))
			this.items.remove(event);
	}

	/**
	 * Remove batch item by index  
	 * @param idx
	 */
	private void removeItemAt(int idx) {
		// Indices outside the range are ignored instead of throwing.
		if ((idx < items.size()) && (idx >= 0))
			this.items.remove(idx);
	}

	/**
	 * Returns banner element retrieved by index 
	 * @param idx
	 * @return BannerElement
	 */
	private BannerElement getItemAt(int idx) {
		// Returns null for an index outside the range instead of throwing.
		if ((idx < items.size()) && (idx >= 0))
			return this.items.get(idx);
		return null;
	}
}
