package com.obvelor.lisa.xml.xmldiff;

/**
 * Options of an {@link XMLDiffEngine} comparison. The defaults compare element names, attributes
 * (in any order) and text with its white space collapsed; comments, processing instructions and
 * white space between elements are ignored.
 */
public class XMLDiffOptions {

}
