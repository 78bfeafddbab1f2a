/*
 * Paging state: with the defaults, page 0 of 1 is not last; once currentPage reaches 1 it is.
 */
package com.lornedex.yanglao.publics.common.http;

public class PageInfo {
  public int totalPages = 1;
  public int currentPage = 0;
  public boolean enabled = true;

  public boolean isLastPage() {
    return currentPage >= totalPages;
  }

  @Override
  public String toString() {
    return "" + currentPage + ", " + totalPages;
  }
}
