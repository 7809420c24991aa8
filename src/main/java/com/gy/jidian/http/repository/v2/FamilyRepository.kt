/*
 * Exposes family-circle network requests as suspend functions that each return a Result. Every
 * method builds its request through the shared WanRetrofitClient.service and hands it to
 * executeResponse inside a lambda. It then passes that lambda to safeApiCall from BaseRepository,
 * which produces the Result. The class keeps no state of its own, so it imposes no order between
 * calls.
 */
package com.gy.jidian.http.repository.v2

import com.gy.jidian.bean.UserWearerGuard
import com.gy.jidian.bean.v2.FamilyBean
import com.gy.jidian.bean.v2.FamilyMemberBean
import com.gy.jidian.http.BaseRepository
import com.gy.jidian.http.Result
import com.gy.jidian.http.WanRetrofitClient

class FamilyRepository :BaseRepository(){
    //获取用户家庭
    suspend fun familyList(userId: String) :Result<List<FamilyBean>>{
        // The request is created inside the lambda, so it is made only when safeApiCall invokes
        // it, and that call is given a fixed generic error message.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.familyList(userId)) },
            errorMessage = "发生未知错误"
        )
    }
    //成员列表
    suspend fun familyUserList(familyId :String,userId:String) :Result<List<FamilyMemberBean>>{
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.familyUserList(familyId,userId)) },
            errorMessage = "发生未知错误"
        )
    }
    //删除成员
   suspend fun deleteUser(userId: String,familyId:String) :Result<Boolean>{
       // Both ids are Strings passed in the same userId, familyId order, so swapping them at a
       // call site compiles but sends the wrong ids.
       return safeApiCall(
           call = { executeResponse(WanRetrofitClient.service.deleteUser(userId, familyId))  },
           errorMessage = "发生未知错误"
       )

   }
   //修改成员备注
    suspend fun updateNote(userId:String,tagUserId: String,remark:String) :Result<Boolean>{
        // The method is named updateNote but forwards to the service's updateRemark; remark is
        // sent as given, with no check for empty text.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.updateRemark(userId, tagUserId,remark))  },
            errorMessage = "发生未知错误"
        )

    }

    //将成员加入家庭圈
    suspend fun addUserFamily(userId:String, familyId:String,tamp: String ) : Result<Boolean>{
        // Unlike most methods here, no errorMessage is passed, so safeApiCall's default for that
        // parameter applies.
        return  safeApiCall(
            call ={executeResponse(WanRetrofitClient.service.addUserFamily(userId,familyId,tamp)) }
        )
    }

    //获取个人家庭
    suspend fun getFamily() : Result<String>{
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getFamily()) },
            errorMessage = "发生未知错误"
        )
    }
    //获取家庭管理员
    suspend fun getAdminUser(familyId:String) : Result<String>{
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getAdminUser(familyId)) },
            errorMessage = "发生未知错误"
        )
    }

    //添加家里人
    suspend fun addFamily(deviceId:String,userId:String,name:String,
                          phone:String,sex:String,age:String,
                          height:String,weight:String,behaviorType:String
    ) : Result<Boolean>{
        // All nine values are Strings forwarded in order to bindInsert; age, height and weight are
        // neither validated nor converted here, and errorMessage is again omitted.
        return  safeApiCall(
            call ={executeResponse(WanRetrofitClient.service.bindInsert(deviceId,userId,name,phone,sex,age,height,weight,behaviorType)) }
        )
    }
    //获取家庭号进入设备人数
    suspend fun getUserFamilyCount(userId:String): Result<String>{
        // The count comes back as a String rather than a number, so callers must parse it
        // themselves.
        return  safeApiCall(
            call ={executeResponse(WanRetrofitClient.service.getUserFamilyCout(userId)) },
            errorMessage = "发生未知错误"
        )
    }

    //获取家庭圈信息条数
    suspend fun getUserMessageCount(userId:String): Result<String>{
        return  safeApiCall(
            call ={executeResponse(WanRetrofitClient.service.getUserMessageCount(userId)) },
            errorMessage = "发生未知错误"
        )
    }

    //获取已授权地址
    suspend fun getEnableGuardAddresses(userId: String,wearerId: String) : Result<List<UserWearerGuard>>{
        // The third service argument is fixed to "1", so callers cannot choose another value
        // through this method.
        return  safeApiCall(
            call ={executeResponse(WanRetrofitClient.service.getEnableGuardAddresses(userId,wearerId,"1")) },
            errorMessage = "发生未知错误"
        )
    }
    //获取分享地址
    suspend fun getShareUrl(familyid:String): Result<String>{
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getShareUrl(familyid)) },
            errorMessage = "发生未知错误"
        )

   }

    //通过分享码获取家庭
    suspend fun getShareFamily(ip:String,latlng:String,code:String): Result<String>{
        // All three inputs are forwarded unchanged, and the family is returned as a String.
        return safeApiCall(
            call = { executeResponse(WanRetrofitClient.service.getShareFamily(ip, latlng, code)) },
            errorMessage = "发生未知错误"
        )

    }
}
