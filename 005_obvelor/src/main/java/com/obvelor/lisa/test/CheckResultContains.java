package com.obvelor.lisa.test;

import com.obvelor.lisa.resources.Strings;
import com.obvelor.util.Parameter;
import com.obvelor.util.ParameterList;
import com.obvelor.util.XMLUtils;

import org.w3c.dom.Element;

/**
 * This CheckResult fires when the result contains the given text ({{key}} references in the text are
 * filled in from the test state first). Test case files may name it by its short type name, the
 * value of the test.cr.contains string.
 */
public class CheckResultContains extends CheckResult {
    public static final String PARAM = "param";
    private String param;

    public String getTypeName() {
        return Strings.get("test.crcontains.typeNameMsg");
    }

    public void setParam(String text) {
        param = text;
    }

    public String getParam() {
        return param;
    }

    public ParameterList getCustomParameters() {
        ParameterList pl = new ParameterList();
        pl.addParameter(new Parameter(Strings.get("test.crcontains.textparam"), PARAM, param, String.class));
        return pl;
    }

    /**
     * A null result never contains the text.
     */
    protected boolean evaluate(TestExec ts, Object result) {
        if (result == null) {
            return false;
        }
        String text = ts == null ? param : ts.parseInState(param);
        return result.toString().indexOf(text) > -1;
    }

    public void initialize(Element rNode) throws TestDefException {
        param = XMLUtils.getChildText(XMLUtils.findChildElement(rNode, PARAM));
        if (param == null)
            throw new TestDefException(rNode.getAttribute(NAME), Strings.get("test.crcontains.needparam"), null);
    }
}
