/*
 * Decides whether a business object satisfies a subscription filter tree, using three results:
 * true, false and unknown. The public evaluate dispatches on the expression's class. Logical nodes
 * recurse into both sides and combine the results. Comparison leaves resolve dotted attribute
 * paths against the object through isAttrPresent, getNestedValue and getNestedType, then compare
 * the values numerically or as strings. Each leaf checks presence first, then reads the value and
 * type, and any exception in a leaf becomes unknown rather than propagating.
 */
package com.valredor.connectors.Ssa;

import com.valredor.cwconnectorapi.CWConnectorBusObj;
import com.valredor.cwconnectorapi.CWConnectorUtil;
import com.valredor.cwconnectorapi.exceptions.AttributeNotFoundException;
import com.valredor.cwconnectorapi.exceptions.SpecNameNotFoundException;
import com.valredor.cwconnectorapi.exceptions.WrongAttributeException;
import com.ssaglobal.wbi.subscriptions.AttributeComparisonExpression;
import com.ssaglobal.wbi.subscriptions.ComparisonExpression;
import com.ssaglobal.wbi.subscriptions.FilterExpression;
import com.ssaglobal.wbi.subscriptions.LogicalExpression;

/**
 * Evaluates subscription filter expressions against business objects.
 */
class SsaSubscriptionsUtility {

    /**
     * Three-valued results; the logical combination below treats EVAL_UNKNOWN as its own state,
     * not as false.
     */
    static final int EVAL_FALSE = 0;
    static final int EVAL_TRUE = 1;
    static final int EVAL_UNKNOWN = 2;

    /**
     * Any value other than EVAL_FALSE or EVAL_TRUE, for example 7, is reported as EVAL_UNKNOWN.
     */
    static String getEvaluationResultString(int evalResult) {
        if (evalResult == EVAL_FALSE) {
            return new String("EVAL_FALSE");
        }
        else if (evalResult == EVAL_TRUE) {
            return new String("EVAL_TRUE");
        }
        else {
            return new String("EVAL_UNKNOWN");
        }
    }

    /**
     * 
     * Evaluate takes a input FilterExpression and will determine if an
     * incoming business object will give a positive result.
     * 
     * @param filterExpression specifies how Subscriptions evaluates business object
     * @param rootObj the incoming business object under evaluation
     * @param topLevelObjectName name of the top level object in filter attribute paths
     * @return EVAL_TRUE if the event is to be processed, EVAL_FALSE if not, EVAL_UNKNOWN if it cannot be decided
     */
    static int evaluate(FilterExpression filterExpression, CWConnectorBusObj rootObj, String topLevelObjectName) {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.evaluate()");

        if (filterExpression == null) {
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.evaluate() - filterExpression is null");
            return EVAL_TRUE; // evaluation returns TRUE if filterExpression is
            // null
        }

        // AttributeComparisonExpression is tested before ComparisonExpression, and the cast
        // selects which private evaluate overload runs. Anything else is cast to
        // LogicalExpression, so a FilterExpression of another class would make that cast throw
        // ClassCastException.
        if (filterExpression instanceof AttributeComparisonExpression) {
            return evaluate((AttributeComparisonExpression) filterExpression, rootObj, topLevelObjectName);
        }
        else if (filterExpression instanceof ComparisonExpression) {
            return evaluate((ComparisonExpression) filterExpression, rootObj, topLevelObjectName);
        }
        else {
            return evaluate((LogicalExpression) filterExpression, rootObj, topLevelObjectName);
        }
    }

    /**
     * Walks a dotted path one segment per call and returns the leaf attribute's string value.
     * Example with top-level name Order and path Order.Lines.Qty: the first segment equals the
     * top-level name, so the call repeats on the same object with Lines.Qty. Lines is then
     * resolved as a child, and the last call reads Qty from it. An ignored or blank child yields
     * null, a child with multiple cardinality contributes only its element at index 0, and an
     * absent child throws AttributeNotFoundException.
     */
    private static String getNestedValue(CWConnectorBusObj rootObj, String filterAttrString, String topLevelObjectName)
        throws AttributeNotFoundException, WrongAttributeException {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.getNestedValue(" + rootObj.getName() + ", " + filterAttrString + ")");
        if (filterAttrString.indexOf(".") >= 0) {
            String attributeBObjName = "";
            attributeBObjName = filterAttrString.substring(0, filterAttrString.indexOf("."));
            String childAttrString = filterAttrString.substring(filterAttrString.indexOf(".") + 1);

            // The match is tested at every level, so any segment equal to the top-level name is
            // skipped without descending.
            if (topLevelObjectName.equals(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.getNestedValue(" + rootObj.getName() + ", " + filterAttrString + ") for top level BDE");
                return getNestedValue(rootObj, childAttrString, topLevelObjectName);
            }

            // check in rootObj if childAttrString is available  
            if (rootObj.isIgnore(attributeBObjName)) // skip ignored child
            {
                return null;
            }

            // Blank is tested after ignore; both end the walk with null rather than an exception.
            if (rootObj.isBlank(attributeBObjName)) {
                return null;
            }
            
            CWConnectorBusObj childBO = null;
            if (rootObj.isAttrPresent(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject: " + attributeBObjName + " exists");
                if (rootObj.isMultipleCard(attributeBObjName)) {
                    childBO = rootObj.getBusObjValue(attributeBObjName, 0);
                }
                else {
                    childBO = rootObj.getBusObjValue(attributeBObjName);
                }
            }
            else {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject " + attributeBObjName + " not exists");
                throw new AttributeNotFoundException();
            }
            return getNestedValue(childBO, childAttrString, topLevelObjectName);
        }
        else {
            // Leaf segment: the value comes straight from getStringValue on the object reached so
            // far.
            return rootObj.getStringValue(filterAttrString);
        }
    }

    /**
     * Same walk as getNestedValue, but it returns the leaf's type number from getTypeNum; it
     * follows the same path rules, so the type describes the value that was read.
     */
    private static int getNestedType(CWConnectorBusObj rootObj, String filterAttrString, String topLevelObjectName)
        throws AttributeNotFoundException, WrongAttributeException {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.getNestedType(" + rootObj.getName() + ", " + filterAttrString + ")");
        if (filterAttrString.indexOf(".") >= 0) {
            String attributeBObjName = "";
            attributeBObjName = filterAttrString.substring(0, filterAttrString.indexOf("."));
            String childAttrString = filterAttrString.substring(filterAttrString.indexOf(".") + 1);

            if (topLevelObjectName.equals(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.getNestedType(" + rootObj.getName() + ", " + filterAttrString + "), for top level BDE");
                return getNestedType(rootObj, childAttrString, topLevelObjectName);
            }
            
            // check in rootObj if childAttrString is available  
            if (rootObj.isIgnore(attributeBObjName)) // skip ignored child
            {
                // An ignored or blank child gives 5, which the comparison handles in its string
                // branch because only 2, 3 and 4 are numeric.
                return 5;
            }

            if (rootObj.isBlank(attributeBObjName)) {
                return 5;
            }

            CWConnectorBusObj childBO = null;
            if (rootObj.isAttrPresent(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject: " + attributeBObjName + " exists");
                if (rootObj.isMultipleCard(attributeBObjName)) {
                    childBO = rootObj.getBusObjValue(attributeBObjName, 0);
                }
                else {
                    childBO = rootObj.getBusObjValue(attributeBObjName);
                }
            }
            else {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject " + attributeBObjName + " not exists");
                throw new AttributeNotFoundException();
            }

            return getNestedType(childBO, childAttrString, topLevelObjectName);
        }
        else {

            return rootObj.getTypeNum(filterAttrString);
        }
    }

    /**
     * Same path walk, except that an absent child attribute returns false instead of throwing.
     */
    private static boolean isAttrPresent(CWConnectorBusObj rootObj, String filterAttrString, String topLevelObjectName)
        throws AttributeNotFoundException, WrongAttributeException, SpecNameNotFoundException {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.isAttributePresent(" + rootObj.getName() + ", " + filterAttrString + ")");
        if (filterAttrString.indexOf(".") >= 0) {
            String attributeBObjName = "";
            attributeBObjName = filterAttrString.substring(0, filterAttrString.indexOf("."));
            String childAttrString = filterAttrString.substring(filterAttrString.indexOf(".") + 1);
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.isAttributePresent() Child Object=" + attributeBObjName + " Attribute=" + childAttrString);

            if (topLevelObjectName.equals(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.isAttributePresent() filter for top level Object=" + topLevelObjectName);
                return isAttrPresent(rootObj, childAttrString, topLevelObjectName);
            }

            // check if childAttrString is available  
            if (!rootObj.isAttrPresent(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.isAttributePresent() Child Object=" + attributeBObjName + " NOT FOUND.");
                return false;
            }

            CWConnectorBusObj childBO = null;
            // An ignored or blank child is replaced by a new object created by name, so the rest
            // of the path is checked on that fresh object rather than on the instance data;
            // getNestedValue still returns null for such a path.
            if (rootObj.isIgnore(attributeBObjName)) // skip ignored child
            {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "ChildBusinessObject: " + attributeBObjName + " is ignored");
                childBO = CWConnectorUtil.createBusObj(attributeBObjName);
            }
            else if (rootObj.isBlank(attributeBObjName)) {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "ChildBusinessObject: " + attributeBObjName + " is blank");
                childBO = CWConnectorUtil.createBusObj(attributeBObjName);
            }
            else {
                SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "Try to get the value from ChildBusinessObject: " + attributeBObjName);
                if (rootObj.isAttrPresent(attributeBObjName)) {
                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject " + attributeBObjName + " exists");
                    // As in the other walks, only the element at index 0 of a multiple-cardinality
                    // child is examined.
                    if (rootObj.isMultipleCard(attributeBObjName)) {
                        childBO = rootObj.getBusObjValue(attributeBObjName, 0);
                        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " got ChildBusinessObject " + attributeBObjName + " : " + childBO);
                    }
                    else {
                        childBO = rootObj.getBusObjValue(attributeBObjName);
                        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " got single ChildBusinessObject " + attributeBObjName + " : " + childBO);
                    }
                }
                else {
                    SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, " ChildBusinessObject " + attributeBObjName + " not exists");
                    throw new AttributeNotFoundException();
                }
            }
            return isAttrPresent(childBO, childAttrString, topLevelObjectName);
        } // end if (filterAttrString.indexOf(".") >= 0)
        else {
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.isAttributePresent() AttributeName=" + filterAttrString + ", Object =" + rootObj.getName());
            return rootObj.isAttrPresent(filterAttrString);
        }
    }

    /**
     * Both operands name attribute paths, and both must be present or the result is EVAL_UNKNOWN.
     */
    private static int evaluate(AttributeComparisonExpression attrComparisonEXp, CWConnectorBusObj rootObj, String topLevelObjectName) {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.evaluate() - AttributeComparisonExpression");

        try {

            if (!(isAttrPresent(rootObj, attrComparisonEXp.leftOperand, topLevelObjectName))) {
                return EVAL_UNKNOWN;
            }

            if (!(isAttrPresent(rootObj, attrComparisonEXp.rightOperand, topLevelObjectName))) {
                return EVAL_UNKNOWN;
            }

            // get left attr and its value
            String leftValue = getNestedValue(rootObj, attrComparisonEXp.leftOperand, topLevelObjectName);

            // get right attribute value
            String rightValue = getNestedValue(rootObj, attrComparisonEXp.rightOperand, topLevelObjectName);

            // get attr type
            int type = getNestedType(rootObj, attrComparisonEXp.leftOperand, topLevelObjectName);

            // The type comes from the left operand only and governs both values. Example: with
            // values 10 and 9 and operator 1, a numeric type gives 10.0 > 9.0, which is true. Any
            // other type compares the strings, and 10 sorts before 9, so the result is false.
            if (evaluate(leftValue, rightValue, attrComparisonEXp.operator, type)) {
                return EVAL_TRUE;
            }
            else {
                return EVAL_FALSE;
            }

        } //end try
        catch (Exception e) {
            // Every exception lands here and becomes EVAL_UNKNOWN after the message is traced.
            // This includes AttributeNotFoundException, NumberFormatException from a non-numeric
            // value and NullPointerException from a null value.
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, e.getMessage());
            return EVAL_UNKNOWN;
        }

    }

    /**
     * Compares an attribute path on the left with the literal text on the right, which is used as
     * given without any lookup.
     */
    private static int evaluate(ComparisonExpression compExp, CWConnectorBusObj rootObj, String topLevelObjectName) {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.evaluate() - ComparisonExpression");

        try {
            if (!(isAttrPresent(rootObj, compExp.leftOperand, topLevelObjectName))) {
                return EVAL_UNKNOWN;
            }

            // get left attr and its value
            String leftValue = getNestedValue(rootObj, compExp.leftOperand, topLevelObjectName);

            // get right filter value
            String rightValue = compExp.rightOperand;

            // get attr type
            int type = getNestedType(rootObj, compExp.leftOperand, topLevelObjectName);

            // With a numeric type the literal must parse as a double, otherwise the catch below
            // yields EVAL_UNKNOWN.
            if (evaluate(leftValue, rightValue, compExp.operator, type)) {
                return EVAL_TRUE;

            }
            else {
                return EVAL_FALSE;
            }

        }
        catch (Exception e) {
            SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, e.getMessage());
            return EVAL_UNKNOWN;
        }

    }

    /**
     * Both operands are always evaluated, with no short-circuit, and a null operand counts as
     * EVAL_TRUE through the public evaluate.
     */
    private static int evaluate(LogicalExpression logicalComparisonExpression, CWConnectorBusObj rootObj, String topLevelObjectName) {
        SsaUtility.trace(SsaUtility.TRACE_LEVEL_1, "SsaSubscriptionsUtility.evaluate() - LogicalComparisonExpression");

        int leftEval = evaluate(logicalComparisonExpression.leftOperand, rootObj, topLevelObjectName);

        int rightEval = evaluate(logicalComparisonExpression.rightOperand, rootObj, topLevelObjectName);

        // Operator 1 selects OR; every other value is treated as AND.
        if (logicalComparisonExpression.operator == 1) // OR
        {
            // OR example: TRUE with UNKNOWN gives TRUE, but FALSE with UNKNOWN gives UNKNOWN.
            if ((leftEval == EVAL_TRUE) || (rightEval == EVAL_TRUE))
                return EVAL_TRUE;
            else if ((leftEval == EVAL_FALSE) && (rightEval == EVAL_FALSE))
                return EVAL_FALSE;
            else
                return EVAL_UNKNOWN;
        }
        else // AND
        {
            // AND checks UNKNOWN first, so FALSE with UNKNOWN gives UNKNOWN rather than FALSE.
            if ((leftEval == EVAL_UNKNOWN) || (rightEval == EVAL_UNKNOWN))
                return EVAL_UNKNOWN;
            else if ((leftEval == EVAL_TRUE) && (rightEval == EVAL_TRUE))
                return EVAL_TRUE;
            else
                return EVAL_FALSE;
        }
    }

    /**
     * Nothing here is caught; parse failures and null values propagate to the calling evaluate,
     * whose catch turns them into EVAL_UNKNOWN.
     */
    private static boolean evaluate(String leftValue, String rightValue, int operator, int type) {
        // attribute types 2, 3 and 4 are compared as doubles, all others as strings;
        // operators: 1 >, 2 >=, 3 <, 4 <=, 5 !=, otherwise ==
        switch (type) {
            case 2 :
            case 3 :
            case 4 :

                // Double.parseDouble throws NumberFormatException for text such as abc and
                // NullPointerException for null.
                double lv = Double.parseDouble(leftValue);
                double rv = Double.parseDouble(rightValue);

                switch (operator) {
                    case 1 :
                        return (lv > rv);

                    case 2 :
                        return (lv >= rv);

                    case 3 :
                        return (lv < rv);

                    case 4 :
                        return (lv <= rv);

                    case 5 :
                        // Plain double comparison: 1 and 1.0 are equal, and NaN parsed from the
                        // text NaN is unequal to everything, itself included.
                        return (lv != rv);

                    default :
                        return (lv == rv);
                }

            default :

                // String.compareTo orders by UTF-16 code units and is case-sensitive, so B sorts
                // before a and 10 before 9. A null left value throws NullPointerException.
                switch (operator) {
                    case 1 :
                        return (leftValue.compareTo(rightValue) > 0);
                    case 2 :
                        return (leftValue.compareTo(rightValue) >= 0);
                    case 3 :
                        return (leftValue.compareTo(rightValue) < 0);
                    case 4 :
                        return (leftValue.compareTo(rightValue) <= 0);
                    case 5 :
                        return (leftValue.compareTo(rightValue) != 0);
                    default :
                        return (leftValue.compareTo(rightValue) == 0);
                }
        }
    }
}
