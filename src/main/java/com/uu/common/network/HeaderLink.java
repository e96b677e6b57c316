package com.uu.common.network;

/**
 * The paging links of a reply's Link header; its holders read none of them yet.
 */
public class HeaderLink {
}
