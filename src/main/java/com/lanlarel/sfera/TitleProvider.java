/*
 * Supplies a display title for an indexed item, such as a pager page.
 */
package com.lanlarel.sfera;

public interface TitleProvider {
  public abstract String getTitle(int index);
}
