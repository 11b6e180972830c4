package repositoryimpl

/** DetailViewModel's name for the user-list repository, which lives in package local. */
typealias UserListRepositoryImpl = local.UserListRepositoryImpl
