/*
 * Mutable details record tied to a TrackCatalog. Its strings start empty and its list starts
 * empty, never null.
 */
package com.talnenor.quran;

import java.util.ArrayList;
import java.util.List;

final class ItemDetails
{

  final TrackCatalog owner;

  String title;
  String artist;
  String album;
  String label;
  List items;

  private ItemDetails(TrackCatalog catalog)
  {
    owner = catalog;
    title = "";
    artist = "";
    album = "";
    label = "";
    items = new ArrayList();
  }

  /**
   * The byte argument is ignored; it only lets package code reach the private constructor.
   */
  ItemDetails(TrackCatalog catalog, byte unused)
  {
    this(catalog);
  }

}
