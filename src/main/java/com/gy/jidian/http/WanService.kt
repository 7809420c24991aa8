/*
 * Declares, as a Retrofit service interface, the HTTP calls the app makes: login and SMS
 * verification, user and wearer profiles, family groups, device binding and settings, guard
 * addresses, live location and daily track statistics. Each method is a suspend function, so a
 * coroutine caller receives the decoded body directly, and every result except getIp's is wrapped
 * in BaseResponse with its payload type as the generic argument. Paths are built from the
 * compile-time PRO_NAME constant in the companion object, whose other URL values are computed at
 * runtime. Most calls send form-encoded fields; uploads send multipart parts, one call posts a raw
 * body, and one uses an absolute external URL.
 */
package com.gy.jidian.http

import com.gy.jidian.base.BaseResponse
import com.gy.jidian.bean.Device
import com.gy.jidian.bean.LiveData
import com.gy.jidian.bean.UserWearer
import com.gy.jidian.bean.UserWearerBind
import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.bean.UserWearerInfo
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.bean.v2.FamilyMemberBean
import com.gy.jidian.http.bean.Address
import com.gy.jidian.http.bean.CalorieEst
import com.gy.jidian.http.bean.CurrData
import com.gy.jidian.http.bean.CurrLocResponse
import com.gy.jidian.http.bean.DeviceReaTimeInfo
import com.gy.jidian.http.bean.Family
import com.gy.jidian.http.bean.HistoryTrackBean
import com.gy.jidian.http.bean.InitUserData
import com.gy.jidian.http.bean.Message
import com.gy.jidian.http.bean.Stay
import com.gy.jidian.http.bean.StepEst
import com.gy.jidian.http.bean.TaskBean
import com.gy.jidian.http.bean.Track
import com.gy.jidian.http.bean.TrackPoint
import com.gy.jidian.http.bean.User
import com.gy.jidian.http.bean.UserCount
import com.gy.jidian.http.bean.UserFamilyInfo
import com.gy.jidian.http.bean.realtimeData
import com.gy.jidian.http.bean.v2.UserInfo
import com.gy.jidian.http.bean.v2.WearerInfo

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

@Suppress("EXPERIMENTAL_API_USAGE")
interface WanService {
    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/login")
    suspend fun login(@Field("account") name: String,
                      @Field("password") password: String
    ): BaseResponse<User>

    /**
     * 验证码登陆
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/loginByCode")
    suspend fun loginByCode(
        @Field("messageId") messageId: String,
        @Field("code") code: String,
        @Field("phone") phone: String
    ): BaseResponse<User>

    /**
     *  修改头像
     */
    @Multipart
    @POST("${PRO_NAME}/user/updateUserAvatar")
    suspend fun updateHead(
        @Part head: MultipartBody.Part,
        @Part("id") id: RequestBody,
    ): BaseResponse<String>


    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/sendSMSCode")
    suspend fun sendSMSCode(
        @Field("account") name: String,
    ): BaseResponse<String>
    /**
     * 发送找回密码验证码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/sendSMSCodeForForget")
    suspend fun sendSMSCodeForForget(
        @Field("account") name: String,
    ): BaseResponse<String>

    /**
     * 发送注册验证码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/sendSMSCodeForRegister")
    suspend fun sendSMSCodeForRegister(
        @Field("account") name: String,
    ): BaseResponse<String>

    /**
     * 查询用户家人列表
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearerBind/list")
    suspend fun getFamilyList(
        @Field("userId") userId: String,
    ): BaseResponse<List<UserWearerBind>>

    /**
     * 家人维护信息
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearerBind/update")
    suspend fun updateRelation(
        @Field("bindId") bindId: String,
        @Field("relation") relation: String,
    ): BaseResponse<Boolean>

    /**
     * 查询佩戴人详细信息
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearerBind/getWearerInfo")
    suspend fun getInfo(
        @Field("bindId") bindId: String,
    ): BaseResponse<UserWearerInfo>

    /**
     * 用户注册
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/register")
    suspend fun register(
        @Field("phone") phone: String,
        @Field("password") password: String,
    ): BaseResponse<Boolean>


    /**
     * 手机号码 验证码 登陆
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/verifyPhone")
    suspend fun verifyPhone(@Field("account") account: String, @Field("token") token: String): BaseResponse<User>


    /**
     * 手机号码 验证码 忘记密码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/verifyPhoneForForget")
    suspend fun verifyPhoneForForget(@Field("account") account: String, @Field("token") token: String): BaseResponse<User>

    /**
     * 绑定家人
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearerBind/bind")
    suspend fun bindFamily(@Field("userId") userId: String,
                           @Field("wearerId") wearerId: String,
    ): BaseResponse<Boolean>

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/forgetPass")
    suspend fun forgetPass(@Field("account") account: String,@Field("password") password: String): BaseResponse<Boolean>


    @FormUrlEncoded
    @POST("${PRO_NAME}/user/verifyCode")
    suspend fun verifyCode(@Field("account") phone: String,
                           @Field("messageId") messageId: String,
                           @Field("code") code: String,
    ): BaseResponse<User>

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/updatePassword")
    suspend fun updatePass(@Field("userId") userId : String,
                           @Field("password") password: String): BaseResponse<Boolean>

    @GET("https://apis.map.qq.com/ws/location/v1/ip?key=YOUR_TENCENT_MAP_KEY&output=jsonp&callback=jsonp_1e8d042a9ec2700")
    suspend fun getIp(): String

    @POST("${PRO_NAME}/family/getFamily")
    suspend fun getFamily(): BaseResponse<String>

    /**
     * Posts userId and from and decodes into UserCount; realtimeMap/userInfo further down takes
     * the same two keys but decodes into InitUserData, so the two are not interchangeable.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/userInfo")
    suspend fun getUerInfo(@Field("userId") userId: String,@Field("from") from: String): BaseResponse<UserCount>

    /**
     * Returns the user's family as User objects, unlike getFamilyList, which returns
     * UserWearerBind records from the userWearerBind path.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/getUserFamily")
    suspend fun getUserFamily(@Field("userId") userId: String): BaseResponse<List<User>>

    /**
     * The count arrives as a String payload, so callers convert it themselves before any
     * arithmetic; a non-numeric value fails in that conversion, not in this call.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/getUserMessageCount")
    suspend fun getUserMessageCount(@Field("userId") userId: String): BaseResponse<String>

    /**
     * systemMsgList and warningMsgList send the same userId key and decode the same Message
     * element type, differing only in path, so either result can be handled by the same
     * Message-based code.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/message/systemMsgList")
    suspend fun systemMsgList(@Field("userId") userId: String): BaseResponse<List<Message>>

    @FormUrlEncoded
    @POST("${PRO_NAME}/message/warningMsgList")
    suspend fun warningMsgList(@Field("userId") userId: String): BaseResponse<List<Message>>

    /**
     * Looks up one Message by the key msgId, not id as most single-record calls below use, such as
     * addressInfo and delAddress.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/message/msgDetail")
    suspend fun msgDetail(@Field("msgId") msgId: String): BaseResponse<Message>



    /**
     * Account deletion keys on phone rather than userId, so the caller must supply the account's
     * phone number; the payload is an untyped String.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/delete")
    suspend fun delete(@Field("phone") phone: String): BaseResponse<String>

    /**
     * Decodes into the v2 UserInfo bean from http.bean.v2, not the User bean that login returns,
     * although both live under the user path.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/getUserInfo")
    suspend fun getUserInfo(@Field("userId") userId: String): BaseResponse<UserInfo>

    @Multipart
    @POST("${PRO_NAME}/user/userFeedback")
    suspend fun userFeedback( @Part pictures: List<MultipartBody.Part>, @PartMap map : Map<String, @JvmSuppressWildcards RequestBody>): BaseResponse<String>


    /**
     * Posts to the same user/updateUserInfo path as updateUserInfo below but sends only userId and
     * userName, whereas that fuller form uses the key name, so the server receives a different
     * field set depending on which method is called.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/updateUserInfo")
    suspend fun updateUser( @Field("userId") userId: String,@Field("userName")userName : String): BaseResponse<Boolean>

    @Multipart
    @POST("${PRO_NAME}/user/updateUserAvatar")
    suspend fun updateUserAvatar( @Part head: MultipartBody.Part, @PartMap map : Map<String, @JvmSuppressWildcards RequestBody>): BaseResponse<String>

    /**
     * All ten fields are sent on every call; since each is a non-null String, an unknown value
     * still has to be passed as a string, and an empty string arrives as a present key with an
     * empty value.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/updateUserInfo")
    suspend fun updateUserInfo( @Field("userId") userId: String,@Field("name")name : String,@Field("sex")sex : String,
                                @Field("phone")phone : String,@Field("birthday")birthday : String,@Field("areaInfo")areaInfo : String,
                                @Field("idCard")idCard : String,@Field("address")address : String,@Field("wechat")wechat : String,
                                @Field("job")job : String): BaseResponse<Boolean>

    /**
     * 用户家人列表（包含管理员）
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/getUserFamilyCout")
    suspend fun getUserFamilyCout( @Field("userId") userId: String): BaseResponse<String>

    /**
     * 添加家人(用于关怀者里诶包含监护人)
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearer/add")
    suspend fun addFamily( @Field("userId") userId: String,@Field("name")name : String,@Field("phone")phone : String): BaseResponse<UserWearer>

    /**
     * 删除家人
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearer/unBindDevice")
    suspend fun delDevice( @Field("wearerId") wearerId: String): BaseResponse<Boolean>

    /**
     * 查询佩戴人信息
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearer/getWearer")
    suspend fun getWearer( @Field("wearerId") wearerId: String): BaseResponse<WearerInfo>

    /**
     * 更新佩戴人信息
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearer/updateWearer")
    suspend fun updateWearer( @Field("wearerId") wearerId: String,
                              @Field("name")name : String,
                              @Field("phone")phone : String,
                              @Field("sex")sex : String,
                              @Field("age")age : String,
                              @Field("height")height : String,
                              @Field("weight")weight : String,
                              @Field("behaviorType")behaviorType : String,
        ): BaseResponse<Boolean>

    /**
     *更新佩戴人头像
     */
    @Multipart
    @POST("${PRO_NAME}/userWearer/updateUserWearerAvatar")
    suspend fun updateUserWearerAvatar(@Part head: MultipartBody.Part, @PartMap map : Map<String, @JvmSuppressWildcards RequestBody>): BaseResponse<String>


    /**
     * userIds is one form value carrying several ids; how they are joined is up to the caller, and
     * the server answers with a list of CurrLocResponse.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/realtimeMap/userCurrLoc")
    suspend fun userCurrLoc( @Field("userIds") userIds: String): BaseResponse<List<CurrLocResponse>>

    /**
     * Posts familyId and returns the share address as a plain String payload.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/wechat/getUrl")
    suspend fun getShareUrl(@Field("familyId") familyId: String): BaseResponse<String>

    /**
     * All three values are plain strings, so the coordinate pair travels as a single latlng field
     * whose formatting is set by the caller.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/wechat/getFamily")
    suspend fun getShareFamily(@Field("ip") ip: String,@Field("latlng") latlng: String,@Field("code") code: String): BaseResponse<String>

    /**
     * Same two keys as getUerInfo on a different path with a different payload type; choose by the
     * bean the caller expects.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/realtimeMap/userInfo")
    suspend fun userInfo( @Field("userId") userId: String,@Field("from") from: String): BaseResponse<InitUserData>

    /**
     * The RequestBody is sent as-is, without form encoding, so its media type and content are set
     * entirely by the caller; the result is a list of realtimeData.
     */
    @POST("${PRO_NAME}/realtimeMap/userTrackPoint")
    suspend fun userTrackPoint( @Body body: RequestBody ): BaseResponse<List<realtimeData>>

    /**
     * Returns one CurrData object for a single userId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/realtimeMap/userCurrData")
    suspend fun userCurrData( @Field("userId") userId: String): BaseResponse<CurrData>

    /**
     * upLoadOut and upLoadFall both send lat and lng as strings; upLoadFall also requires an
     * address string, so a caller without one must still pass some text.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/realtimeMap/upLoadOut")
    suspend fun upLoadOut( @Field("userId") userId: String,
                           @Field("lat")lat: String,
                           @Field("lng") lng: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST("${PRO_NAME}/realtimeMap/upLoadFall")
    suspend fun upLoadFall( @Field("userId") userId: String,
                           @Field("lat")lat: String,
                           @Field("lng") lng: String,
                            @Field("address") address: String): BaseResponse<Boolean>

    /**
     * Lists Address beans under the guardAddress path, a different path and bean type from the
     * guard/getAddresses calls that return UserWearerGuard.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guardAddress/guardAddressList")
    suspend fun guardAddressList( @Field("userId") userId: String): BaseResponse<List<Address>>

    /**
     * The four Track ...ByDay calls take the same userId and date pair; date is sent verbatim, so
     * its format must match what the server expects in all four.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/stepDataByDay")
    suspend fun stepDataByDay( @Field("userId") userId: String,@Field("date") date: String): BaseResponse<StepEst>

    /**
     * Joins userId to familyId with tamp as a third value; all three are strings, so a numeric
     * tamp has to be converted before the call.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/addUserFamily")
    suspend fun addUserFamily(@Field("userId") userId: String, @Field("familyId") familyId: String,
                              @Field("tamp") tamp: String): BaseResponse<Boolean>

    /**
     * Same userId and date pair as stepDataByDay, decoded into CalorieEst.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/calorieDataByDay")
    suspend fun calorieDataByDay( @Field("userId") userId: String,@Field("date") date: String): BaseResponse<CalorieEst>

    /**
     * Returns a list of Stay for the day; an empty list is a valid decoded result.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/stayDataByDay")
    suspend fun stayDataByDay( @Field("userId") userId: String,@Field("date") date: String): BaseResponse<List<Stay>>

    /**
     * Returns the day's points as a list of TrackPoint.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/locationDataByDay")
    suspend fun locationDataByDay( @Field("userId") userId: String,@Field("date") date: String): BaseResponse<List<TrackPoint>>


    /**
     * The answer is an Int payload whose values are defined by the server, so callers compare it
     * against those codes rather than treating it as a boolean.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/checkAddFamily")
    suspend fun checkAddFamily(@Field("userId") userId: String): BaseResponse<Int>

    /**
     * Everything for initialization travels in the single initData field, so any structure has to
     * be serialized into that one string by the caller.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/user/initialize")
    suspend fun initialize(
        @Field("initData") initData: String
    ): BaseResponse<Boolean>

    /**
     * Battery, signal, memory and run time are all strings, so numeric readings are converted to
     * text by the caller before Retrofit form-encodes them.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/updateRealTime")
    suspend fun updateDevice(@Field("deviceId") deviceId: String, @Field("battery") battery: String,
                             @Field("signalIntensity") signalIntensity: String, @Field("memory") memory: String,
                             @Field("runTime")  runTime: String): BaseResponse<Boolean>

    /**
     * Like checkAddFamily, answers with an Int for a userId, here under the device path.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/checkAddEssential")
    suspend fun checkAddEssential(@Field("userId") userId: String): BaseResponse<Int>


    /**
     * bindDevice and unbindDevice take the same userId and deviceId pair and differ only in path.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/bindDevice")
    suspend fun bindDevice(@Field("userId") userId: String, @Field("deviceId") deviceId: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST("${PRO_NAME}/device/unbindDevice")
    suspend fun unbindDevice(@Field("userId") userId: String, @Field("deviceId") deviceId: String): BaseResponse<Boolean>

    /**
     * The Kotlin parameter is id but the form key is userId. The element type is the http.bean
     * Device, written fully qualified because the bean.Device import already owns the short name,
     * which getDevice below decodes into.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/deviceList")
    suspend fun getDeviceList(@Field("userId") id: String): BaseResponse<List<com.gy.jidian.http.bean.Device>>

    @FormUrlEncoded
    @POST("${PRO_NAME}/device/deviceByUser")
    suspend fun getDevice(@Field("userId") id: String): BaseResponse<Device>

    /**
     * Overloaded with the two-argument addDevice further down; Kotlin selects by argument count,
     * so a call with three strings reaches device/add and one with two reaches
     * userWearer/bindDevice.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/add")
    suspend fun addDevice( @Field("userId") userId: String,@Field("name")name : String, @Field("mac")mac : String): BaseResponse<Boolean>

    /**
     * 获取实时数据
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/deviceInfo")
    suspend fun getDeviceDetail(@Field("deviceId") deviceId : String): BaseResponse<DeviceReaTimeInfo>

    /**
     * 获取家人问圈里面家人的实时数据
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/deviceInfoByUser")
    suspend fun getDeviceDetailByUser(@Field("userIds") userIds: String): BaseResponse<List<DeviceReaTimeInfo>>


    /**
     * Two-argument overload: binds a deviceId to a wearerId and decodes a Device, whereas the
     * three-argument version returns a Boolean.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/userWearer/bindDevice")
    suspend fun addDevice(@Field("wearerId") wearerId: String,@Field("deviceId") deviceId: String): BaseResponse<Device>
    /**
     * 查询佩戴人设备详情
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/deviceInfo")
    suspend fun deviceInfo(@Field("deviceId") deviceId: String): BaseResponse<Device>


    /**
     * Returns one HistoryTrackBean for the userId; details for a single track come from
     * historyTrackDetails by trackId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/historyTrackList")
    suspend fun historyTrackList(@Field("userId") userId: String): BaseResponse<HistoryTrackBean>

    @FormUrlEncoded
    @POST("${PRO_NAME}/Track/historyTrackDetails")
    suspend fun historyTrackDetails(@Field("trackId") trackId: String): BaseResponse<Track>

    /**
     * Posts only deviceId and reports the outcome as a Boolean payload.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/reset")
    suspend fun reset(@Field("deviceId") deviceId: String): BaseResponse<Boolean>

    /**
     * 添加地址
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/add")
    suspend fun addAddress(@Field("userId") userId: String,@Field("wearerId")wearerId : String,
                           @Field("address")address : String,@Field("guardName")guardName : String,
                           @Field("lat")lat : String,@Field("lng")lng : String,
                           @Field("protectRadius")protectRadius : String,@Field("isProtect")isProtect : String): BaseResponse<Boolean>

    /**
     * 修改地址
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/update")
    suspend fun updateAddress(@Field("id")id : String,
                              @Field("wearerId")wearerId : String,
                           @Field("address")address : String,
                           @Field("guardName")guardName : String,
                           @Field("lat")lat : String,
                           @Field("lng")lng : String,
                           @Field("protectRadius")protectRadius : String,
                           @Field("isProtect")isProtect : String): BaseResponse<Boolean>

    /**
     * 删除地址
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/delete")
    suspend fun delAddress(@Field("id")id : String): BaseResponse<Boolean>

    /**
     * 查询当日定位数据
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/livedata/getToadyLocation")
    suspend fun getToadyLocation(@Field("wearerId")wearerId : String): BaseResponse<List<TaskBean>>

    /**
     * 查询守护地址列表
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/getAddresses")
    suspend fun getGuardAddresses(@Field("userId")userId : String,@Field("wearerId")wearerId : String): BaseResponse<List<UserWearerGuard>>

    /**
     * 查询地址详情
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/get")
    suspend fun addressInfo(@Field("id")id : String): BaseResponse<UserWearerGuard>

    /**
     * isEnable is a string, so the value passed here must use the same encoding the caller later
     * passes to getEnableGuardAddresses for that filter to match.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/updateUse")
    suspend fun updateGuardAddressUse(@Field("id")id : String,
                              @Field("isEnable")isEnable : String): BaseResponse<Boolean>

    /**
     * 按启用状态查询守护地址
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/getEnableAddresses")
    suspend fun getEnableGuardAddresses(@Field("userId")userId : String,@Field("wearerId")wearerId : String,
                                        @Field("isEnable")isEnable : String): BaseResponse<List<UserWearerGuard>>

    @POST("${PRO_NAME}/livedata/getToadyLocationTest")
    suspend fun getToadyLocationTest(): BaseResponse<List<TaskBean>>

    /**
     * LiveData here is the com.gy.jidian.bean type named in the imports, not the Android
     * architecture LiveData.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/livedata/getLiveData")
    suspend fun getLiveData(@Field("userId")userId : String): BaseResponse<List<LiveData>>

    /**
     * Returns the admin user for a familyId as an untyped String payload.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/getAdminUser")
    suspend fun getAdminUser(@Field("familyId")familyId : String): BaseResponse<String>




    /**
     * familyList and familyMemberList below post the same family/familyList path with the same
     * userId key but decode into FamilyBean and Family respectively, so both beans must fit the
     * server's element shape.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/familyList")
    suspend fun familyList(@Field("userId")userId: String): BaseResponse<List<FamilyBean>>

    /**
     * Calls family/familyInfo and decodes a single Family for the given familyId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/familyInfo")
    suspend fun familyMemberInfo(@Field("familyId")familyId: String): BaseResponse<Family>

    /**
     * Requires both familyId and userId; the result is a list of FamilyMemberBean.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/familyUserList")
    suspend fun familyUserList(@Field("familyId")familyId: String,@Field("userId")userId: String): BaseResponse<List<FamilyMemberBean>>

    /**
     * Shares guard/getAddresses with getGuardAddresses but sends only wearerId, leaving out
     * userId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/guard/getAddresses")
    suspend fun addressList(@Field("wearerId")wearerId: String): BaseResponse<List<UserWearerGuard>>


    /**
     * Sends the same seven profile keys as updateWearer, name through behaviorType, together with
     * deviceId and userId in place of wearerId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/deviceBind/bind")
    suspend fun bindInsert(@Field("deviceId")deviceId: String,
                           @Field("userId")userId: String,
                           @Field("name")name: String,
                           @Field("phone")phone: String,
                           @Field("sex")sex: String,
                           @Field("age")age: String,
                           @Field("height")height: String,
                           @Field("weight")weight: String,
                           @Field("behaviorType")behaviorType: String): BaseResponse<Boolean>


    /**
     * ssid and pass go as ordinary form fields in the request body, alongside deviceId and mac.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/setWIFIConfigure")
    suspend fun setWIFIConfigure(@Field("deviceId")deviceId: String,
                           @Field("mac")mac: String,
                           @Field("ssid")ssid: String,
                           @Field("pass")pass: String):BaseResponse<Boolean>


    /**
     * interval is a string, so a numeric value must be converted before the call.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/setGPSInterval")
    suspend fun setGPSInterval(@Field("deviceId")deviceId: String,
                                 @Field("interval")interval: String):BaseResponse<Boolean>


    /**
     * mode is the only Int field in the interface; Retrofit turns it into text with its default
     * conversion, so a mode of 2 is sent as mode=2.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/setWorkMode")
    suspend fun setWorkMode(@Field("deviceId")deviceId: String,
                               @Field("mode")mode: Int):BaseResponse<Boolean>


    /**
     * Sends only deviceId, unlike unbindDevice, which also sends userId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/device/delete")
    suspend fun deleteDevice(@Field("deviceId")deviceId: String):BaseResponse<Boolean>


    /**
     * Six string fields; relationShip and isNotify are sent with exactly this spelling and casing
     * as form keys.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/add")
    suspend fun addFamilyMember(
        @Field("userId") userId: String,
        @Field("name") name: String,
        @Field("remark") remark: String,
        @Field("phone") phone: String,
        @Field("relationShip") relationShip: String,
        @Field("isNotify") isNotify: String): BaseResponse<Boolean>

    /**
     * Deletes by familyId, while deleteUser below removes one userId from a familyId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/delete")
    suspend fun delFamilyMember( @Field("familyId") familyId : String): BaseResponse<Boolean>

    /**
     * Same fields as addFamilyMember, except that id replaces userId to select the record.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/update")
    suspend fun updateFamilyMember(
        @Field("id") id: String,
        @Field("name") name: String,
        @Field("remark") remark: String,
        @Field("phone") phone: String,
        @Field("relationShip") relationShip: String,
        @Field("isNotify") isNotify: String): BaseResponse<Boolean>

    /**
     * Second binding of family/familyList, decoding each element into Family instead of
     * FamilyBean.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/familyList")
    suspend fun familyMemberList( @Field("userId") userId : String): BaseResponse<List<Family>>

    @FormUrlEncoded
    @POST("${PRO_NAME}/family/deleteUser")
    suspend fun deleteUser( @Field("userId") userId : String,
                            @Field("familyId") familyId: String): BaseResponse<Boolean>


    /**
     * Sets the remark that userId sees for tagUserId; both ids are required.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/updateRemark")
    suspend fun updateRemark( @Field("userId") userId : String,
                              @Field("tagUserId") tagUserId : String,
                            @Field("remark") remark: String): BaseResponse<Boolean>

    /**
     * Returns a list of UserFamilyInfo for the userId.
     */
    @FormUrlEncoded
    @POST("${PRO_NAME}/family/getToSeeMember")
    suspend fun getToSeeMember( @Field("userId") userId : String): BaseResponse<List<UserFamilyInfo>>

    /**
     * Only PRO_NAME and FAMILY_NAME are const, and only const values may appear inside the
     * annotation strings above, so PRO_NAME must stay const for the interface to compile.
     */
    companion object {
        // These values go through serverUrl when the companion is initialized, so they are not
        // compile-time constants and cannot be used in annotations; this one and BASE_UPDATE_URL
        // write the jd_server segment literally, so changing PRO_NAME leaves them as they are.
        val BASE_DOWN_URL = serverUrl("http://203.0.113.10:6700/jd_server")
        val FILE_DOWN_URL = serverUrl("http://203.0.113.10:8087/file")
        // HEAD_DOWN_URL and NGINX_URL pass identical text to serverUrl, and FILE_DOWN_URL adds a
        // file segment to that same text.
        val HEAD_DOWN_URL = serverUrl("http://203.0.113.10:8087")
        val BASE_URL = serverUrl("http://203.0.113.10:6700")
        val NGINX_URL = serverUrl("http://203.0.113.10:8087")
        // Because it starts with a slash, Retrofit resolves each path against the host root,
        // dropping any path in the base URL, so this prefix alone supplies the server context, and
        // changing it moves every endpoint in the interface at once.
        const val PRO_NAME = "/jd_server"
        const val FAMILY_NAME = "family"

        // Unlike the other values, it names a complete endpoint path rather than a base to which
        // relative paths are added.
        val BASE_UPDATE_URL = serverUrl("http://203.0.113.10:6700/jd_server/apk/getApkInfo")



    }

}
