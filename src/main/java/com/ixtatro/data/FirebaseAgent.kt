/*
 * Wraps Firebase Analytics, Remote Config and Cloud Storage behind one object for the app. init
 * must run first: it stores the analytics instance and event dispatcher that later calls use,
 * starts an asynchronous remote-config fetch and logs the A/B group. Every logEvent overload
 * builds a Bundle and funnels into the Bundle overload. Uploads and the remote-config fetch report
 * their results only through log lines or the dispatcher callback.
 */
package com.ixtatro.data

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.ktx.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.storage.ktx.storage
import com.ixtatro.IEventDispatcher
import com.ixtatro.R
import com.ixtatro.abGroupId
import com.ixtatro.firebaseAgent
import java.io.File
import org.json.JSONObject

class FirebaseAgent {

    private val TAG = "FirebaseAgent"
    private lateinit var analytics: FirebaseAnalytics
    private lateinit var evtDispatcher: IEventDispatcher

    /**
     * Calling any logEvent overload before this throws, because analytics is lateinit. The
     * dispatcher is set before the fetch starts, so the completion callback can use it.
     */
    fun init(context: Context, eventDispatcher: IEventDispatcher) {
        analytics = FirebaseAnalytics.getInstance(context)
        evtDispatcher = eventDispatcher
        val projectId = context.resources.getString(R.string.project_id)
        Log.i(TAG, "Analytics init done. Firebase project_id: $projectId")
        fetchRemoteConfig()
        logABGroupId(abGroupId.toString())
    }
    /**
     * The ad platform field is always "Admob". The revenue Float is widened to a Double for
     * "value". The event is sent through the imported firebaseAgent, not through this instance
     * directly.
     */
    fun logAdImpression(network: String, placement: String, adformat: String, currencyCode: String, revenue:Float){

        val params = Bundle()
        params.putString("ad_platform","Admob")
        params.putString("ad_source",network)
        params.putString("ad_format",adformat)
        params.putString("ad_unit_name",placement)
        params.putString("currency", currencyCode)
        params.putDouble("value",revenue.toDouble())
        firebaseAgent.logEvent("ad_impression",params)

    }
    /**
     * The currency is fixed to USD whatever the caller's revenue was earned in.
     */
    fun logAdImpressionRevenue(revenue:Float){
        val params = Bundle()
        params.putDouble("value",revenue.toDouble())
        params.putString("currency", "USD")
        firebaseAgent.logEvent("Total_Ads_Revenue_001",params)
    }
    /**
     * The fetch completes later on a listener, so the try only covers starting the request. A
     * failed fetch is only logged, and the dispatcher is not called.
     */
    private fun fetchRemoteConfig(){
        try {
            Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener {
                if (it.isSuccessful){
                    // Forward all activated remote config values as a JSON string
                    val jRemoteConfig = JSONObject()
                    // Every activated key is flattened to its string form, so numbers and booleans
                    // reach the dispatcher as JSON strings.
                    val rmtConf = Firebase.remoteConfig.all
                    for ((k,v) in rmtConf) {
                        jRemoteConfig.put(k,v.asString())
                    }
                    evtDispatcher.onRemoteConfigFetched(jRemoteConfig.toString())
                }
                else {
                    Log.e(TAG,"fetchRemoteConfig: fail to fetch remote config.")
                }

            }
        }catch (e:Exception){
            Log.e(TAG,"fetchRemoteConfig: ",e)
        }

    }
    /**
     * The bytes are stored under fileName, relative to the storage root.
     */
    fun uploadFile(fileName: String, bytes: ByteArray){
        Log.i(TAG,"uploadFile: $fileName")
        val storageRef = Firebase.storage.reference
        val ref = storageRef.child(fileName)
        ref.putBytes(bytes)
            .addOnSuccessListener {
                Log.i(TAG,"uploadFile: ${it.uploadSessionUri}")
            }.addOnFailureListener {
                Log.e(TAG,"uploadFile: ",it)
            }
    }
    fun uploadFile(filePath: String){
        Log.i(TAG,"uploadFile: $filePath")
        val storageRef = Firebase.storage.reference
        val file = Uri.fromFile(File(filePath))
        // The object is named after the file's last path segment, so "/data/x/log.txt" is stored
        // as "log.txt" at the root.
        val ref = storageRef.child(file.lastPathSegment.toString())
        ref.putFile(file)
            .addOnSuccessListener {
                Log.i(TAG,"uploadFile: ${it.uploadSessionUri}")
            }.addOnFailureListener {
                Log.e(TAG,"uploadFile: ",it)
            }
    }

    /**
     * A null eventName throws a NullPointerException here.
     */
    fun logEvent(eventName: String?, bundle: Bundle?) {
        analytics.logEvent(eventName!!,bundle)
    }

    /**
     * bundleOf rejects value types a Bundle cannot hold. For example, {"id" to "m1", "cause" to
     * "timeout"} becomes two string entries.
     */
    fun logEvent(eventName: String?, params: Map<String, Any>) {
        val p: Array<Pair<String,Any>> = params.toList().toTypedArray()
        logEvent(eventName, bundleOf(*p))
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: String?) {
        val params = Bundle().apply {
            putString(paramName, paramValue)
        }
        logEvent(eventName, params)
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: Int) {
        val params = Bundle().apply {
            putInt(paramName, paramValue)
        }
        logEvent(eventName, params)
    }

    fun logEvent(eventName: String?, paramName: String?, paramValue: Float) {
        val params = Bundle().apply {
            putFloat(paramName, paramValue)
        }
        logEvent(eventName, params)
    }


    fun logEvent(eventName: String?, paramName: String?, paramValue: Double) {
        val params = Bundle().apply {
            putDouble(paramName, paramValue)
        }
        logEvent(eventName, params)
    }

    /**
     * This is called from init with the global abGroupId rendered as a string.
     */
    private fun logABGroupId(abGroupId: String) {
        logEvent("EVT_AB_TESTING", "id",abGroupId)
    }


    fun onMissionBegin(mission:String){
        logEvent("EVT_MISSION_BEGIN","id",mission)
    }

    fun onMissionCompleted(mission: String){
        logEvent("EVT_MISSION_COMPLETED","id",mission)
    }

    /**
     * Unlike begin and completed, this event uses the Map overload so it can carry both the "id"
     * and "cause" parameters.
     */
    fun onMissionFailed(mission: String,cause:String){
        logEvent("EVT_MISSION_FAILED", mapOf("id" to mission, "cause" to cause))
    }

    /**
     * The level is stored as an Int parameter named "level".
     */
    fun onLevelup(level:Int) {
        logEvent("EVT_LEVEL_UP","level",level)
    }
}
