/*
 * Holds keyword rules parsed from a server JSON object in one shared set, and hands out copies of
 * that set and of the rule names. loadRule clears the set, then adds one Rule for each top-level
 * key whose value is an object with a non-empty "k" string. Every getter returns null when
 * CrashGuard tracks the instance or class, and reports any thrown error to CrashGuard instead of
 * propagating it.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONException
import org.json.JSONObject

/**
 * Rule class: a named rule with its keywords and value.
 */
class Rule(name: String, keywords: List<String>, value: String) {
    /** Gets the name of the rule. */
    val name: String?
        /** 获取规则的名称 */
        get() {
            if (CrashGuard.isTracked(this)) {
                return null
            }
            try {
                return ruleName
            } catch (e: Throwable) {
                CrashGuard.reportCrash(e, this)
            }
            return null
        }

    /** Gets a list of keywords. */
    val keywords: List<String>?
        /** 获取包含关键字的列表 */
        get() {
            if (CrashGuard.isTracked(this)) {
                return null
            }
            try {
                // Returns a copy, so callers cannot change the rule's own keyword list.
                return ArrayList(ruleKeywords)
            } catch (e: Throwable) {
                CrashGuard.reportCrash(e, this)
            }
            return null
        }

    /** Gets the value of the rule. */
    val value: String?
        /** 获取规则的值 */
        get() {
            if (CrashGuard.isTracked(this)) {
                return null
            }
            try {
                return ruleValue
            } catch (e: Throwable) {
                CrashGuard.reportCrash(e, this)
            }
            return null
        }

    private val ruleName: String = name
    private val ruleKeywords: List<String> = keywords
    private val ruleValue: String = value

    companion object {
        /**
         * A copy-on-write set lets readers iterate while loadRule clears or adds entries.
         */
        private val ruleSet: MutableSet<Rule> = CopyOnWriteArraySet()

        /**
         * Gets the names of all rules.
         *
         * @return Returns the set of rule names.
         */
        val ruleNames: Set<String?>
            get() {
                val result: MutableSet<String?> = HashSet()
                // The !! throws NullPointerException when rulesDefinition returns null, which
                // happens whenever CrashGuard tracks the Rule class.
                for (rule in rulesDefinition!!) {
                    result.add(rule.name)
                }
                return result
            }

        private val rulesDefinition: MutableSet<Rule>?
            //规则数据
            get() {
                if (CrashGuard.isTracked(Rule::class.java)) {
                    return null
                }
                try {
                    return ruleSet
                } catch (e: Throwable) {
                    CrashGuard.reportCrash(e, Rule::class.java)
                }
                return null
            }

        //解析规则数据并创建规则对象
        private fun createRules(obj: JSONObject) {
            val keys = obj.keys()
            while (keys.hasNext()) {
                val rule = keys.next()
                val jo = obj.optJSONObject(rule) ?: continue
                val kw = jo.optString("k")
                val kv = jo.optString("v")
                // For example, {"r1":{"k":"a,b","v":"x"}} yields a rule named r1 with keywords
                // ["a","b"] and value "x". A missing "k" reads as an empty string, so that entry
                // is skipped. A missing "v" becomes an empty value.
                if (kw.isEmpty()) {
                    continue
                }
                rulesDefinition!!.add(Rule(rule, kw.split(","), kv))
            }
        }

        /** 获取所有规则对象 */
        val rules: MutableSet<Rule>
            get() = HashSet(rulesDefinition!!)

        /** 清空规则，解析服务器规则数据并创建规则对象 */
        fun loadRule(rulesFromServer: String) {
            try {
                // The set is cleared before parsing, so malformed JSON leaves it empty instead of
                // keeping the previous rules.
                rulesDefinition!!.clear()
                createRules(JSONObject(rulesFromServer))
            } catch (e: JSONException) {
                // ignore
            }
        }
    }
}
