/*
 * Works out how many pages of 40 item types (8 columns by 5 rows) the terminal needs, and keeps a
 * page index within them.
 */
package br.com.pritenix.machine;

/** Sizing and paging limits for the Storage Terminal. */
public final class ArcaneStorageTerminalTuning {
  public static final int DISCOVERY_RANGE = 16;
  public static final int DISCOVERY_REFRESH_TICKS = 20;
  public static final int ENERGY_CAPACITY = 32_000;
  public static final int MAX_ENERGY_INPUT_PER_TICK = 4_000;
  public static final int ENERGY_PER_TICK = 8;
  public static final int VISIBLE_COLUMNS = 8;
  public static final int VISIBLE_ROWS = 5;
  public static final int VISIBLE_ITEM_TYPES = VISIBLE_COLUMNS * VISIBLE_ROWS;
  public static final int MAX_SEARCH_LENGTH = 64;
  public static final int MAX_FAVORITES = 128;

  private ArcaneStorageTerminalTuning() {}

  /**
   * Ceiling division that never returns fewer than one page: 41 types give (41 + 39) / 40 = 2, and
   * zero or negative counts give 1.
   */
  public static int pageCount(final int itemTypes) {
    return Math.max(1, (Math.max(0, itemTypes) + VISIBLE_ITEM_TYPES - 1) / VISIBLE_ITEM_TYPES);
  }

  /**
   * With 41 types there are two pages, so page 5 becomes 1 and page -1 becomes 0.
   */
  public static int clampPage(final int page, final int itemTypes) {
    return Math.max(0, Math.min(page, pageCount(itemTypes) - 1));
  }
}
