/*
 * Lets this package name local.UserListRepositoryImpl by the same simple name.
 */
package repositoryimpl

typealias UserListRepositoryImpl = local.UserListRepositoryImpl
