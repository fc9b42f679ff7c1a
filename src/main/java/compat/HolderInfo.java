package compat;

/** Layout info of an item holder at one layout pass. */
public class HolderInfo {
}
