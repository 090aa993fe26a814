/*
 * Declares an empty package-private class with no members.
 */
package jp.melvoza.amebasp.common.android.mixi;

class MixiAuthorizeAccessTag {}
