package com.obvelor.util.netbeans.beanshell;

import com.obvelor.util.netbeans.beanshell.bsh.SimpleNode;

import java.util.List;

import org.netbeans.modules.gsf.api.ParserFile;
import org.netbeans.modules.gsf.api.ParserResult;

/**
 * The result of parsing one BeanShell file: the syntax tree of each statement read before the
 * first error (empty when the first statement is wrong).
 */
public class BeanShellParserResult
extends ParserResult {

    private final List<SimpleNode> astList;

    public BeanShellParserResult(BeanShellParser parser, ParserFile file, List<SimpleNode> astList) {
        super(parser, file);
        this.astList = astList;
    }
}
