/*
 * Defines a callback that receives a list's previous and new contents together.
 */
package com.talnenor.quran;

import java.util.List;

public interface ListPairCallback {

	void onListsChanged(List oldList, List newList);
}
