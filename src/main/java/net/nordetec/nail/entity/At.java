/*
 * Carries one banner entry: FragmentHomePage loads atPhoto into an ImageView and passes atExplain
 * to BannerActivity when the first image is tapped.
 */
package net.nordetec.nail.entity;

public class At {
	@Override
	public String toString() {
		return "At [atPhoto=" + atPhoto + ", atExplain=" + atExplain + "]";
	}
	private String atPhoto;
	private String atExplain;
	public String getAtPhoto() {
		return atPhoto;
	}
	public void setAtPhoto(String atPhoto) {
		this.atPhoto = atPhoto;
	}
	public String getAtExplain() {
		return atExplain;
	}
	public void setAtExplain(String atExplain) {
		this.atExplain = atExplain;
	}

}
