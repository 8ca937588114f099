/*
 * Public subclass of BannerController that inherits everything and adds nothing.
 */
package com.zy.advert.polymers.polymer.wrapper;

public class DefaultBannerController extends BannerController {
}
