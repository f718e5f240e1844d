/*
 * Callback that receives the position of the photo that was chosen.
 */
package com.mivorio.dev811354.app1058238;

public interface PhotoClickListener {
	void onPhotoSelected(int position);
}
