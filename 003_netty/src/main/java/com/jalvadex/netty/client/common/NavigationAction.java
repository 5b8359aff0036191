/*
 * A callback that navigates the named robot along a path of cells.
 */
package com.jalvadex.netty.client.common;

import java.util.List;

interface NavigationAction {
   void navigation(List<String> cell, String robotName);
}
